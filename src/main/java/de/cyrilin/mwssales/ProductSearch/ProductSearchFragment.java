/*
 * Searches for products matching a query in a background task and lists the results, with the
 * query category, a barcode scan and the search history as other ways to start or shape a search.
 * The query, the category and the last result list are not kept here but on the root fragment,
 * which is found by tag in the activity's fragment manager. The query and category live in shared
 * preferences, and the result list is cached in that fragment's productSearchList field, so a
 * recreated view can show the last results again. A search starts when the search view is
 * submitted, when a history entry is picked, or on resume when barcodeFlag was set. The task's
 * onPostExecute fills the adapter, collapses the search view and reports a null result with a
 * dialog, and tapping a product asks the root fragment to open the detail view.
 */
package de.cyrilin.mwssales.ProductSearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.zxing.integration.android.IntentIntegrator;

import de.cyrilin.mwssales.Amazon.BrowserNodeHelper;
import de.cyrilin.mwssales.Amazon.Products.helper.ProductsLoaderHelper;
import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Amazon.Products.model.ProductList;
import de.cyrilin.mwssales.Common.History.DialogHistory;
import de.cyrilin.mwssales.Common.History.HistoryInstance;
import de.cyrilin.mwssales.Common.History.HistoryModel;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.ProductSearch.Adapter.ProductSearchAdapter;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchFragment extends SherlockFragment implements
        RootActivity.Callbacks {


    /**
     * These hold the same strings as the root fragment's tags, under which the list and detail
     * fragments are added.
     */
    public static final String PRODUCT_SEARCH_TAG = "ProductSearchTag";
    public static final String DETAIL_PRODUCT_SEARCH_TAG = "ProductSearchDetailTag";

    /**
     * Item ids for the options menu built in onCreateOptionsMenu and matched in
     * onOptionsItemSelected, so each must stay distinct.
     */
    private static final int MENU_SEARCH = 1;
    private static final int MENU_QUERY_VALUES = 2;
    private static final int MENU_BARCODE = 3;
    private static final int MENU_HISTORY = 4;
    private static final int MENU_HISTORY_CLEAN = 5;

    private View rootView = null;

    private SearchProductAsync searcher = null;
    private MenuItem searchViewMenuItem = null;
    /**
     * The root fragment sets this after saving a scanned barcode as the query, and onResume then
     * runs one search; runSearch clears it again.
     */
    public Boolean barcodeFlag =false;

    private TextView header =null;
    /**
     * This is created only when at least one account exists, and its non-null state gates the
     * whole options menu. A non-null getMap() also gates the category menu item and dialog.
     */
    private BrowserNodeHelper nodes = null;

    /**
     * Returns a new instance of this fragment.
     */
    public static ProductSearchFragment newInstance() {
        ProductSearchFragment fragment = new ProductSearchFragment();
        return fragment;
    }

    @Override
    public void onBackPressedCallback() {

    }

    @Override
    public void cleanFragment() {

    }

    public ProductSearchFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.title_section6));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // check if account exist
        MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
        // The database is opened only around the count. With zero accounts the layout is still
        // inflated, but no listener, header or adapter is set up and nodes stays null, so the menu
        // stays empty.
        int accountCount = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().countAccounts();
        MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();


        rootView = inflater.inflate(R.layout.product_search_view, container, false);

        if (rootView != null && accountCount > 0 ){
            nodes = new BrowserNodeHelper();
            ListView listView = (ListView) rootView.findViewById(R.id.product_list_view);
            if (listView != null){
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Because a header view is added, position 0 is the header, and
                        // getItemAtPosition returns null for it, so the null check keeps header
                        // taps from opening a detail view.
                        Product p = (Product) adapterView.getItemAtPosition(position);
                        if (p != null)
                            getRootFragment().showDetailView(p);
                    }
                });

                // header
                View headerView = inflater.inflate(R.layout.simple_detail_common_header_row,null);
                if (headerView != null){
                    header = (TextView) headerView.findViewById(R.id.text_titel);
                    if (header != null){
                        // Shows the category label followed by the stored category, which is "All"
                        // until one is chosen.
                        header.setText(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_query_context_values)+": "+getRootFragment().loadCategoryValues());
                        listView.addHeaderView(headerView);
                    }
                }


                // The cached list on the root fragment outlives this fragment's view, so returning
                // from the detail view or recreating the view shows the last results without a new
                // search.
                if ( getRootFragment()!= null && getRootFragment().productSearchList != null){
                    setAdapterWithContent(getRootFragment().productSearchList);
                }else{
                    setAdapterWithContent(null);
                }
            }
        }

        return rootView;
    }



    /**
     * A non-null list becomes the adapter content. A null list installs an empty ProductList and
     * also clears the root fragment's cache, so a failed or empty search forgets the previous
     * results.
     */
    private void setAdapterWithContent(ProductList productList){
        ListView listView = (ListView) rootView.findViewById(R.id.product_list_view);
        if (listView != null && productList != null  && rootView != null){
            ProductSearchAdapter adapter = new ProductSearchAdapter(getActivity(), productList);
            listView.setAdapter(adapter);
        }else if(listView != null && rootView != null){
            ProductSearchAdapter adapter = new ProductSearchAdapter(getActivity(), new ProductList());
            listView.setAdapter(adapter);
            getRootFragment().productSearchList = null;
        }
    }

    // Context Values

    private void showDialogWithQueryValues(){


        // Categories come from the keys of nodes. Choosing one stores it through the root fragment
        // for the next search and updates the header, but it does not rerun the current search.
        if (nodes.getMap() != null) {

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            builderSingle.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_query_context_values));
            String[] categories = nodes.getKeys().toArray(new String[]{});

            final ListView modeList = new ListView(getActivity());
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, categories);
            modeList.setAdapter(modeAdapter);

            builderSingle.setView(modeList);

            // The dialog is created before the item listener so the listener can close over it and
            // dismiss it after a pick.
            final Dialog dialog = builderSingle.create();
            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String) parent.getItemAtPosition(position);
                    getRootFragment().saveCategoryValues(value);
                    if (header != null){
                        header.setText(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_query_context_values)+": "+value);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The query is read back from preferences, so callers save it first. An empty stored query,
     * which is the default, starts nothing. A new task is made only when no task exists or the
     * last one has cleared running, so two searches never overlap through this method.
     */
    private void runSearch(){
        barcodeFlag = false;
        String searchStr = getRootFragment().loadSearchString();
        if (searchStr !=null && searchStr.length() > 0   ){
            if (searcher == null || !searcher.running) {
                searcher =  new SearchProductAsync() {

                    @Override
                    protected void onPostExecute(ProductList result) {
                        try {

                            // Only a non-empty result reaches here; it is cached on the root
                            // fragment on the UI thread, and a cancelled search caches nothing.
                            if (result != null)
                                getRootFragment().productSearchList = result;
                            // For a null result this empties the list and clears the cache, and
                            // the no-data dialog below follows.
                            setAdapterWithContent(result);

                            // close searchView
                            if (searchViewMenuItem != null)
                                searchViewMenuItem.collapseActionView();

                            if (result == null)
                                getRootFragment().showInfoDialog (getString(R.string.text_no_data));

                        } catch (Exception e) {
                            // Exceptions while updating the UI, for example once the fragment has
                            // left its activity, are only logged.
                            de.cyrilin.mwssales.Common.Log.e("ProductSearchFragment",""+e.getMessage());
                        }
                    }
                };
                // The fragment must be set before execute, because onPreExecute reads the activity
                // and strings through it.
                searcher.setContext(this);
                // The query arrives as params[0] and the stored category as params[1] in
                // doInBackground.
                searcher.execute(searchStr, getRootFragment().loadCategoryValues());
            }
        }
    }

    /**
     * This is static, so it reaches the fragment only through the field set by setContext.
     * runSearch subclasses it anonymously to add onPostExecute, which runs on the UI thread.
     */
    private static class SearchProductAsync extends AsyncTask<String, Void, ProductList> {
        private ProductSearchFragment context;
        /**
         * True from construction until doInBackground returns or onCancelled runs; runSearch
         * refuses a new search while it is true.
         */
        public Boolean running = true;
        private ProgressDialog processDialog = null;

        public void setContext(ProductSearchFragment context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            processDialog = new ProgressDialog(context.getActivity());
            processDialog.setTitle(context.getString(R.string.dialog_titel_product_search));
            processDialog.setMessage(context.getString(R.string.text_processing));
            processDialog.setCancelable(false); // I must set to false then only cancel from button will work
            // Cancel button
            processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(true) interrupts the worker thread. AsyncTask then calls onCancelled
                    // instead of onPostExecute, so no results or no-data dialog are shown.
                    SearchProductAsync.this.cancel(true);
                    dialog.dismiss();
                }
            });
            processDialog.show();

        }

        @Override
        protected void onCancelled() {
            // Clearing the flag lets the next runSearch start a fresh task after a cancel.
            running = false;

        }

        @Override
        protected ProductList doInBackground(String... searchname) {
            String search = searchname[0];
            ProductList result = null;

            if ( search != null && search.length() > 0   ){
                try {

                    // If the loader throws, or returns null so the empty check throws, the catch
                    // only logs it. The result stays null and the query is not added to history.
                    ProductsLoaderHelper loader = new ProductsLoaderHelper();
                    // The category comes as the second parameter, read by runSearch on the UI
                    // thread.
                    result = loader.getListMatchingProducts(search,searchname[1]);

                    // An empty result is turned into null, so the caller treats it the same as no
                    // data; onPostExecute caches the others on the root fragment.
                    if (!result.isSetProduct() || result.getProduct().size() == 0) {
                        result = null;
                    }

                    // save History
                    Boolean inHistory = HistoryInstance.getInstance().isContent(HistoryInstance.SEARCH_AND_SELL_HISTORY,search);
                    if (!inHistory){
                        List<HistoryModel> historyModels = HistoryInstance.getInstance().getHistory(HistoryInstance.SEARCH_AND_SELL_HISTORY);
                        historyModels.add(new HistoryModel(search,search));
                        HistoryInstance.getInstance().saveHistory(HistoryInstance.SEARCH_AND_SELL_HISTORY,historyModels);
                    }

                } catch (Exception e) {
                    de.cyrilin.mwssales.Common.Log.e("ProductSearchFragment",""+e.getMessage());
                }
            }


            // The progress dialog is closed on every path that reaches here, before onPostExecute
            // runs.
            if (processDialog != null) {
                processDialog.dismiss();
            }
            // The flag is cleared before onPostExecute runs, so a search submitted in that gap can
            // start a second task.
            running = false;
            return result;
        }
    }

    /**
     * Returns null when the fragment manager is null or no fragment carries ProductSearchRootTag.
     */
    private ProductSearchMainFragment getRootFragment(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm != null){
            ProductSearchMainFragment fragment = (ProductSearchMainFragment)fm.findFragmentByTag(ProductSearchMainFragment.ProductSearchRootTag);
            if (fragment != null){
                return fragment;
            }
        }
        return  null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();

        if ( nodes != null){
            // Add search
            searchViewMenuItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh))
                    .setIcon(R.drawable.ic_action_search)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // The action bar's themed context makes the search view match the action bar's style.
            SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
            if ( searchView != null){
                searchViewMenuItem.setActionView(searchView);
                searchView.setIconifiedByDefault(true);
                SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // The query is saved before runSearch because runSearch reads it back from
                        // preferences.
                        getRootFragment().saveSearchString(query);
                        getRootFragment().hideKeyboard();
                        runSearch();

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning true consumes each text change, so typing alone never starts a
                        // search.
                        return true;
                    }
                };
                searchViewMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem p_menuItem) {


                        // Expanding puts the last saved query back into the field without
                        // submitting it.
                        SearchView searchView = (SearchView) p_menuItem.getActionView();
                        searchView.onActionViewExpanded();
                        searchView.setQuery(getRootFragment().loadSearchString(),false);

                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem p_menuItem) {
                        SearchView searchView = (SearchView) p_menuItem.getActionView();
                        searchView.onActionViewCollapsed();
                        return true;
                    }
                });

                searchView.setOnQueryTextListener(queryTextListener);
                // load last query context
                if (getRootFragment() != null)
                    searchView.setQuery(getRootFragment().loadSearchString(),false);
            }

            // Scanning starts from this item; its title is fixed text rather than a string
            // resource.
            menu.add(Menu.NONE, MENU_BARCODE, Menu.NONE, "Barcode")
                    .setIcon(R.drawable.barcode_icon)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // The category item is added only when nodes has a map, the same condition
            // showDialogWithQueryValues checks.
            if (nodes.getMap() != null)
                menu.add(Menu.NONE, MENU_QUERY_VALUES, Menu.NONE, getString(R.string.dialog_titel_query_context_values))
                        .setIcon(R.drawable.ic_action_view_as_list)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


            // Added without icon or action flags, so these two entries go to the overflow menu.
            menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE,  MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history));
            menu.add(Menu.NONE, MENU_HISTORY_CLEAN, Menu.NONE,  MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history_clean));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item this fragment knows reports itself as handled; only unknown ids reach the
        // superclass.
        boolean handled = true;
        switch(item.getItemId()){
            case MENU_SEARCH:
                handled = true;
                break;
            case MENU_QUERY_VALUES:
                showDialogWithQueryValues();
                break;

                case MENU_BARCODE:
                    // The stored query is emptied before the scanner activity starts, so an old
                    // query is not rerun in place of the scan.
                    getRootFragment().saveSearchString("");
                    IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                    scanIntegrator.initiateScan();
                    break;

            case MENU_HISTORY:

                // This is the same history key the background task writes each query to.
                List<HistoryModel> history = HistoryInstance.getInstance().getHistory(HistoryInstance.SEARCH_AND_SELL_HISTORY);
                if (history != null) {

                    final DialogHistory dialogHistory = new DialogHistory(history, getString(R.string.text_history), getActivity());
                    AdapterView.OnItemClickListener myClick =new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                            HistoryModel hisItem = (HistoryModel) adapter.getItemAtPosition(position);

                            // ToDo .. Color ...
                            view.setSelected(true);

                            // A picked entry goes through the same path as a submitted query: it
                            // is saved, then runSearch reads it back.
                            String value = hisItem.getContent();

                            getRootFragment().saveSearchString(value);
                            dialogHistory.dismiss();
                            runSearch();
                        }
                    };

                    dialogHistory.showDialog(myClick);
                }
                break;
            case MENU_HISTORY_CLEAN:
                // Clearing saves an empty list under the history key instead of deleting the key.
                HistoryInstance.getInstance().saveHistory(HistoryInstance.SEARCH_AND_SELL_HISTORY,new ArrayList());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu){
       MenuItem searchItem = menu.findItem(MENU_SEARCH);
       if ( searchItem != null ) {
          String searchStr = getRootFragment().loadSearchString();
          if ( searchItem != null && searchStr !=null && searchStr.length() > 0   ){

          }
       }

    }

    // lifecycle
    @Override
    public void onResume (){
        super.onResume();
        // runSearch resets the flag, so each scanned barcode triggers exactly one search.
        if (barcodeFlag){
            runSearch();
        }
    }

    @Override
    public void onPause (){
        super.onPause();

        // close Search view
        if (searchViewMenuItem != null) {
            // Leaving empties the field and drops focus; the saved query in preferences is kept
            // and comes back when the item is expanded.
            SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
            if (searchView != null){
                searchView.setQuery("",false); // reset must set as first !!!!!
                searchView.clearFocus();
            }
        }
        // A search still running when the fragment pauses is cancelled, and onCancelled then frees
        // runSearch for the next one.
        stopBackgroundTask(searcher);
    }

    private void stopBackgroundTask(AsyncTask task){
        // Cancelling a task that has already finished returns false and changes nothing, so only
        // the isCancelled check is needed.
        if (task != null && !task.isCancelled()){
            task.cancel(true);
        }
    }

}
