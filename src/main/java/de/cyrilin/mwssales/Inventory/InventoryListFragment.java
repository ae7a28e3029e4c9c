/*
 * Shows the stored inventory as a searchable, sortable list and drives the report workflow that
 * refills it. A CursorLoader queries InventoryProvider with a where clause built from the static
 * mCurFilter and an item_name order taken from the sorting flag, and onLoadFinished swaps the
 * resulting cursor into the list adapter. Options-menu actions change the filter, sort order,
 * history or timers and then call reloadDB. The refresh action opens a context menu whose entries
 * start RequestReports tasks; a ready report is imported by LoadingReport, which writes it into
 * the database and then reloads the list. onPause calls clean(), which destroys the loader and
 * cancels running tasks, and onResume rebuilds the loader through reloadDB.
 */
package de.cyrilin.mwssales.Inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.zxing.integration.android.IntentIntegrator;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Common.BasisListFragment;
import de.cyrilin.mwssales.Common.History.DialogHistory;
import de.cyrilin.mwssales.Common.History.HistoryInstance;
import de.cyrilin.mwssales.Common.History.HistoryModel;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.Database.Inventory.Provider.InventoryProvider;
import de.cyrilin.mwssales.Inventory.Adapter.InventoryListCursorAdapter;
import de.cyrilin.mwssales.Inventory.Adapter.ReportListAdapter;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.LoaderTags;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryListFragment extends BasisListFragment implements LoaderManager.LoaderCallbacks<Cursor> ,RootActivity.Callbacks {

    /**
     * Request kinds passed to RequestReports; its doInBackground switches on this value to pick
     * the ReportHelper call. The values only need to differ from each other within this group.
     */
    private static final int NEW_REQUEST = 1;
    private static final int UPDATE_REQUEST = 0;
    private static final int CHECK_REQUEST = 2;
    private static final int CANCEL_REQUEST = 3;
    private static final int INFO_REQUEST = 4;
    private static final int AFN_UPDATE_REQUEST = 5;

    /**
     * Options-menu item ids, matched in onOptionsItemSelected. Some values overlap with the
     * request kinds above, which is harmless because the two groups are read by separate switches.
     */
    private static final int MENU_REFRESH = 1;
    private static final int MENU_SEARCH = 2;
    private static final int MENU_REPORT_LISTS = 3;
    private static final int MENU_SORT_BY = 4;
    private static final int MENU_START_REPEATING_TIMER = 5;
    private static final int MENU_STOP_REPEATING_TIMER = 6;
    private static final int MENU_START_ONE_TIME_TIMER = 7;
    private static final int MENU_STOP_ONE_TIME_TIMER = 8;
    private static final int MENU_TIMER_INFO = 9;
    private static final int MENU_HISTORY = 10;
    private static final int MENU_HISTORY_CLEAN = 11;
    private static final int MENU_BARCODE = 12;

    /**
     * Static, so the value outlives a single fragment instance; onCreateLoader hands it to
     * getInventoryWhere. The search listener stores null for empty text, while the barcode action
     * stores an empty string.
     */
    public static String mCurFilter = "";
    /**
     * Public static flag set to false by the static block below; no code in this class changes it
     * afterwards.
     */
    public static Boolean barcodeFlag;

    /**
     * Created lazily by getInventoryListCursorAdapter with no cursor; onLoadFinished and
     * onLoaderReset swap cursors into it.
     */
    private InventoryListCursorAdapter adapter;
    private LoaderManager loadermanager;
    /**
     * false orders item_name ascending, true descending; toggled by MENU_SORT_BY before a reload.
     */
    private boolean sorting = false;

    /**
     * References to the latest instance of each task, kept so that a new task can cancel its
     * predecessor and clean() can cancel all of them on pause.
     */
    private LoadingReport loadingReportAsnc = null;
    private LoadingReportList loadingReportListAsnc = null;
    private RequestReports requestAsync = null;
    /**
     * Header showing the last update time. It is inflated on first need and set back to null when
     * a load returns no rows, so the next non-empty load inflates a fresh one.
     */
    private RelativeLayout inventoryHeaderLayout = null;
    /**
     * Kept so that clean() can reach the SearchView and reset its query when the fragment pauses.
     */
    private MenuItem searchViewMenuItem = null;
    private MenuItem refreshMenuItem = null;

    /**
     * Back presses need no handling in this fragment.
     */
    @Override
    public void onBackPressedCallback() {}

    public void cleanFragment() {}

    static {
        barcodeFlag = false;
    }

    /**
     * Reads the epoch milliseconds stored under INVENTORY_LAST_UPDATE. A value of 0, which is also
     * the default for a missing key, means no import has been recorded and yields null;
     * createHeaderView treats null as no header. Any other value yields the localized label
     * followed by the formatted date and time.
     */
    public static String loadLastInventoryUpdate() {
        long time = MWSSalesApplication.getSharedInstance().getPreferences().getLong("INVENTORY_LAST_UPDATE",0);
        String str = null;
        if(time == 0) {
            str = null;
        }else {
            final Date lastUpdate = new Date(time);
            str = MWSSalesApplication.getSharedInstance().getApplicationContext().getString(R.string.text_last_update) + " " + TimeTools.dateAndTimeFormat(lastUpdate);
        }
        return str;
    }

    /**
     * Synchronized on the class, so overlapping calls write one after another. It stores the
     * current time, and commit() writes synchronously; the only caller in this class runs it
     * inside LoadingReport.doInBackground, which keeps that write off the UI thread.
     */
    public static synchronized void saveLastInventoryUpdate() {
        SharedPreferences myPrefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        final Date lastUpdate = new Date();
        prefsEditor.putLong("INVENTORY_LAST_UPDATE", lastUpdate.getTime());
        prefsEditor.commit();
    }

    /**
     * Lazy creation means one adapter instance is reused across every loader restart.
     */
    private InventoryListCursorAdapter getInventoryListCursorAdapter() {
        if(adapter == null)
            adapter = new InventoryListCursorAdapter(getActivity(), null);
        return adapter;
    }

    /**
     * Caches the fragment's LoaderManager on first use.
     */
    private LoaderManager getMyLoaderManager() {
        if(loadermanager == null)
            loadermanager = getLoaderManager();
        return loadermanager;
    }

    // The Android Lifecycle starts here
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mCurFilter is static, so it is reset here to keep a newly created list from starting
        // with the previous instance's search filter.
        super.onActivityCreated(savedInstanceState);

        //set Emptytext
        setEmptyText(MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_no_data));

        // Add an optionsmenu to show the action bar
        setHasOptionsMenu(true);

        // Clean searchbar
        mCurFilter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity title as soon as the fragment is created.
        getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.titel_inventory));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list. Because onPause destroyed the loader through clean(),
        // reloadDB takes its initLoader branch here.
        reloadDB();
    }

    /**
     * Adds or refreshes the last-update header only when an update time is stored. onLoadFinished
     * passes getListView(). Any exception is swallowed, so a header failure never stops the list
     * from being filled.
     */
    private void createHeaderView(ListView myListView) {
        try {
            final String text = loadLastInventoryUpdate();
            if(text!=null&&myListView != null) {
                if(inventoryHeaderLayout == null)
                    inventoryHeaderLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.inventory_header, null);
                // Adding only when the list has no header prevents repeated loads from stacking
                // duplicate headers; later loads just update the text.
                if(myListView.getHeaderViewsCount() == 0) {
                    getListView().addHeaderView(inventoryHeaderLayout);
                }
                if(inventoryHeaderLayout != null) {
                    TextView titel = (TextView) inventoryHeaderLayout.findViewById(R.id.text_titel);
                    titel.setText(text);
                }
            }
        }catch (Exception ex) { }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing resets search and releases the loader and the background tasks; onResume
        // reloads.
        clean();
    }

    /**
     * Clearing the query can fire onQueryTextChange, which may call reloadDB. cancelLoader runs
     * afterwards, so any loader started that way is destroyed as well. The three tasks are then
     * cancelled with interruption.
     */
    private void clean() {
        if(searchViewMenuItem != null) {
            SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
            if(searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        }
        cancelLoader();
        stopBackgroundTask(loadingReportAsnc);
        stopBackgroundTask(loadingReportListAsnc);
        stopBackgroundTask(requestAsync);
    }

    /**
     * Null-safe wrapper around cancel(true). A task that is already cancelled is skipped;
     * cancelling a finished task simply has no effect.
     */
    private void stopBackgroundTask(AsyncTask mytask) {
        if(mytask != null) {
            if(mytask.isCancelled()==false)
                mytask.cancel(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       menu.setHeaderTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_report_manager));

       final ReportHelper helper = new ReportHelper();

       if(helper.isRequestReportInfo() == false) {
           // Every entry is added with the same item id, v.getId(), so onContextItemSelected tells
           // them apart by title rather than by id.
           menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action1));
           if(getListView().getCount()>0) {
               menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action2));
               // The database is opened only for the isAFN check and is closed immediately
               // afterwards.
               MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
               if(MWSSalesApplication.getSharedInstance().getInventoryDataSource().isAFN())
                   menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action6));
               MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
           }
       }else {
           menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action3));
           menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action4));
           menu.add(Menu.NONE,v.getId(),0,MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action5));
       }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {


        if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action1))) {
            // running becomes false at the end of doInBackground or in onCancelled, which unblocks
            // new requests.
            if(requestAsync == null || requestAsync.running == false ) {
                requestAsync = new RequestReports(NEW_REQUEST);
                requestAsync.execute();

                Toast toast = Toast.makeText(getActivity(), getString(R.string.text_confirmed_wait), Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;

        }else if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action2))) {
            if(requestAsync == null || requestAsync.running == false ) {
                requestAsync = new RequestReports(UPDATE_REQUEST);
                requestAsync.execute();

                Toast toast = Toast.makeText(getActivity(), getString(R.string.text_confirmed_wait), Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;
        }else if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action6))) {
            if(requestAsync == null || requestAsync.running == false ) {
                requestAsync = new RequestReports(AFN_UPDATE_REQUEST);
                requestAsync.execute();

                Toast toast = Toast.makeText(getActivity(), getString(R.string.text_confirmed_wait), Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;
        }else if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action5))) {
            if(requestAsync == null || requestAsync.running == false ) {
                // The check request overrides onPostExecute because the base task has none. On
                // success the background step has filled reportInfo with the report id and type,
                // and a LoadingReport is started to import it; on failure a no-data toast is
                // shown.
                requestAsync = new RequestReports(CHECK_REQUEST) {
                    @Override
                    protected void onPostExecute(Boolean status) {
                        if(status) {
                            // Any import already in progress is cancelled first, so two imports
                            // never write to the database at the same time from this fragment.
                            if(loadingReportAsnc != null) {
                                if(loadingReportAsnc.isCancelled()==false)
                                    loadingReportAsnc.cancel(true);
                            }
                            // After an import the list is reloaded. A non-null string returned
                            // from doInBackground is an exception message and is shown in the root
                            // fragment's info dialog.
                            loadingReportAsnc = new LoadingReport() {
                                @Override
                                protected void onPostExecute(String error) {
                                    reloadDB();
                                    //showing error message
                                    if(error != null)
                                        getRootFragment().showInfoDialog(error);
                                }

                            };
                            // Guards against a null reportInfo, so the import task is never
                            // executed without input.
                            if(reportInfo != null) {
                                loadingReportAsnc.execute(reportInfo);

                                Toast toast = Toast.makeText(getActivity(), getString(R.string.text_confirmed_wait), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        } else {
                            Toast.makeText(MWSSalesApplication.getSharedInstance().getApplicationContext(), MWSSalesApplication.getSharedInstance().getString(R.string.text_no_data), Toast.LENGTH_LONG).show();
                        }
                    }
                };

                requestAsync.execute();
            }
            return true;
        }else if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action3))) {
            if(requestAsync == null || requestAsync.running == false ) {
                // The info request first refreshes the stored request details in the background;
                // onPostExecute then displays them through showReportRequestInfoDialog, which
                // reads the freshly written copy back.
                requestAsync = new RequestReports(INFO_REQUEST) {
                    @Override
                    protected void onPostExecute(Boolean status) {
                        if(status) {
                            showReportRequestInfoDialog();
                        } else {
                            Toast.makeText(MWSSalesApplication.getSharedInstance().getApplicationContext(), MWSSalesApplication.getSharedInstance().getString(R.string.text_no_data), Toast.LENGTH_LONG).show();
                        }
                    }
                };

                requestAsync.execute();
            }
            return true;
        }else if(TextUtils.equals(item.getTitle(), MWSSalesApplication.getSharedInstance().getString(R.string.inventory_context_menu_action4))) {
            if(requestAsync == null || requestAsync.running == false ) {
                // The cancel request has no onPostExecute override, so it finishes silently apart
                // from the progress dialog.
                requestAsync = new RequestReports(CANCEL_REQUEST);
                requestAsync.execute();
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();

        // Add option to sort
        menu.add(Menu.NONE, MENU_SORT_BY, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_sort))
                .setIcon(R.drawable.ic_action_sort_by_size)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history));
        menu.add(Menu.NONE, MENU_HISTORY_CLEAN, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history_clean));

        // Add searchview
        searchViewMenuItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh))
                .setIcon(R.drawable.ic_action_search)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Create the SearchView
        SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());

        if(searchView != null) {
            // Assign the SearchView to the Action View of the MenuItem
            searchViewMenuItem.setActionView(searchView);
            // Make the SearchView iconised instead of fullwidth
            searchView.setIconifiedByDefault(true);

            // Setup a listener for text submission and text change
            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
                // Skips the reload on the first text change, such as the one caused by
                // setQuery("") during setup. For example, typing "abc" sets mCurFilter to "abc"
                // and clears the flag without reloading; deleting the text afterwards sets
                // mCurFilter to null and reloads the full list. Typed text filters the list only
                // after it is submitted.
                private Boolean firstStartFlag = true;

                @Override
                public boolean onQueryTextChange(String newText) {
                    // called when the action bar search text has changed.  Update
                    // the search filter, and restart the loader to do a new query
                    // with this filter.
                    mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;

                    if(newText.length()==0 &&firstStartFlag == false)
                        reloadDB();
                    else
                        firstStartFlag = false;
                    return true;
                }

                // An empty submission becomes a null filter, meaning unfiltered. The keyboard is
                // hidden after the reload starts.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // called when the action bar search text has been submitted
                    mCurFilter = TextUtils.isEmpty(query) ? null : query;
                    reloadDB();
                    getRootFragment().hideKeyboard();
                    return true;
                }
            };

            searchView.setOnQueryTextListener(textChangeListener);


            // Listen to changes in the expanded state of items with action buttons
            MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
                // Called when a collapsible View such as an expanded SearchView is expanded
                @Override public boolean onMenuItemActionExpand(MenuItem item) {
                    // Expanding the search view puts the active filter back into the box, so
                    // reopening search shows what the list is currently filtered by.
                    SearchView searchView = (SearchView) item.getActionView();
                    searchView.onActionViewExpanded();
                    searchView.setQuery(mCurFilter,false);
                    return true;
                }
                // Called when a collapsible View such as an expanded SearchView is collapsed
                @Override public boolean onMenuItemActionCollapse(MenuItem item) {
                    SearchView searchView = (SearchView) item.getActionView();
                    searchView.onActionViewCollapsed();
                    return true;
                }
            };
            searchViewMenuItem.setOnActionExpandListener(expandListener);
            // Starts with an empty, unfocused query so the keyboard does not pop up when the menu
            // is created.
            searchView.setQuery("",false);
            searchView.clearFocus();
        }
        // The barcode action is always visible in the action bar.
        menu.add(Menu.NONE,MENU_BARCODE,Menu.NONE, getString(R.string.text_scan_barcode))
                .setIcon(R.drawable.barcode_icon)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The refresh item is kept in a field; selecting it opens the report-manager context menu.
        refreshMenuItem = menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh))
                .setIcon(R.drawable.ic_action_refresh)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_REPORT_LISTS, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_report_list))
                .setIcon(R.drawable.ic_action_collection)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The four timer entries delegate to the inventory alarm manager; the setup dialog gets 1
        // for the repeating timer and 0 for the one-time timer.
        menu.add(Menu.NONE, MENU_START_REPEATING_TIMER, Menu.NONE, getString(R.string.menu_start_repeating_timer_inventory_update))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, MENU_STOP_REPEATING_TIMER, Menu.NONE, getString(R.string.menu_stop_repeating_timer_inventory_update))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, MENU_START_ONE_TIME_TIMER, Menu.NONE, getString(R.string.menu_start_one_time_inventory_update))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, MENU_STOP_ONE_TIME_TIMER, Menu.NONE, getString(R.string.menu_stop_one_time_inventory_update))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, MENU_TIMER_INFO, Menu.NONE, getString(R.string.text_info_inventory_update))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

    }

    /**
     * Opens the report-manager context menu from code. The list is registered only for that call
     * and unregistered right after, so a long press on the list does not show this menu.
     */
    private void refresh() {

        ListView inventoryList = getListView();
        if(inventoryList != null) {
            registerForContextMenu(inventoryList);
            getSherlockActivity().openContextMenu(inventoryList);
            unregisterForContextMenu(inventoryList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_SORT_BY:
                // Flips the order; onCreateLoader reads the new value when reloadDB restarts the
                // loader.
                sorting = !sorting;
                reloadDB();
                return true;
            // Cancels a previous list fetch and starts a new one. LoadingReportList shows its
            // progress dialog from its constructor. When reports come back, a dialog lists them,
            // and tapping one dismisses the dialog and imports that report with LoadingReport.
            case MENU_REPORT_LISTS:{
                if(loadingReportListAsnc != null) {
                    if(loadingReportListAsnc.isCancelled()==false)
                        loadingReportListAsnc.cancel(true);
                }
                loadingReportListAsnc = new LoadingReportList() {
                    @Override
                    protected void onPostExecute(final List<ReportInfo> list) {
                        // A null list, which is returned after an exception, and an empty list
                        // both end in the no-data toast.
                        if(list!=null&&list.size()>0) {
                            ListView reportList = new ListView(getActivity());

                            final ReportListAdapter infoAdapter = new ReportListAdapter(getActivity(),list);
                            reportList.setAdapter(infoAdapter);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_last_reports));
                            builder.setView(reportList);

                            final Dialog dialog = builder.create();

                            reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                                    final ReportListAdapter adapter = (ReportListAdapter) parent.getAdapter();
                                    ReportInfo info = adapter.getItem(position);
                                    dialog.dismiss();
                                    // Cancelling the previous import before replacing the field
                                    // keeps at most one import referenced, so clean() can still
                                    // stop it.
                                    if(loadingReportAsnc != null) {
                                        if(loadingReportAsnc.isCancelled()==false)
                                            loadingReportAsnc.cancel(true);
                                    }
                                    loadingReportAsnc = new LoadingReport() {
                                        @Override
                                        protected void onPostExecute(String error) {
                                            reloadDB();
                                            //showing error message
                                            if(error != null)
                                                getRootFragment().showInfoDialog(error);
                                        }
                                    };

                                    loadingReportAsnc.execute(info);
                                }
                            });
                            dialog.show();
                        } else {
                            Toast.makeText(MWSSalesApplication.getSharedInstance().getApplicationContext(), MWSSalesApplication.getSharedInstance().getString(R.string.text_no_data), Toast.LENGTH_LONG).show();
                        }
                    }
                };

                loadingReportListAsnc.execute();
                return true;
            }
            case MENU_REFRESH:
                refresh();
                return true;
            // Consumed here; the collapsible action view handles expansion itself.
            case MENU_SEARCH:
                return true;
            case MENU_START_REPEATING_TIMER:
                // 1 selects the repeating timer setup, matching the one-time variant below, which
                // passes 0.
                MWSSalesApplication.getSharedInstance().getAlarmManagerInventory().openSetupDialog(getActivity(), 1);
                return true;
            case MENU_STOP_REPEATING_TIMER:
                MWSSalesApplication.getSharedInstance().getAlarmManagerInventory().cancelRepeatingTimer();
                Toast.makeText(getActivity(), getString(R.string.text_cancel_automatic_repeat_inventory_update), Toast.LENGTH_LONG).show();
                return true;
            case MENU_START_ONE_TIME_TIMER:
                MWSSalesApplication.getSharedInstance().getAlarmManagerInventory().openSetupDialog(getActivity(), 0);
                return true;
            case MENU_STOP_ONE_TIME_TIMER:
                MWSSalesApplication.getSharedInstance().getAlarmManagerInventory().cancelOnetimeTimer();
                Toast.makeText(getActivity(), getString(R.string.text_cancel_automatic_repeat_inventory_update), Toast.LENGTH_LONG).show();
                return true;
            case MENU_TIMER_INFO:
                MWSSalesApplication.getSharedInstance().getAlarmManagerInventory().openInfoDialog(getActivity());
                return true;
            case MENU_HISTORY:
                // The dialog opens only when history is available. Tapping an entry makes its
                // content the active filter and reloads; onLoadFinished does not re-add it because
                // it is already in the history.
                final List<HistoryModel> historyList = HistoryInstance.getInstance().getHistory(HistoryInstance.INVENTORY_HISTORY);
                if(historyList != null) {
                    final DialogHistory history = new DialogHistory(historyList, getString(R.string.text_history),getActivity());
                    AdapterView.OnItemClickListener myClick = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final HistoryModel model = (HistoryModel) parent.getItemAtPosition(position);
                            view.setSelected(true);
                            mCurFilter = model.getContent();
                            history.dismiss();
                            reloadDB();
                        }
                    };
                    history.showDialog(myClick);
                }
                return true;
            case MENU_HISTORY_CLEAN: {
                // Clearing is done by saving an empty list under the inventory history key.
                HistoryInstance.getInstance().saveHistory(HistoryInstance.INVENTORY_HISTORY, new ArrayList<HistoryModel>());
                return true;
            }
            case MENU_BARCODE:
                // Resets the filter before scanning. IntentIntegrator starts the scanner for a
                // result, which is delivered to onActivityResult of the activity passed in.
                mCurFilter ="";
                IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                scanIntegrator.initiateScan();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the list until onLoadFinished shows it again. initLoader is used when no loader
     * exists, on the first load or after cancelLoader destroyed it; otherwise restartLoader is
     * needed so onCreateLoader runs again with the current filter and sort order, because
     * initLoader would keep the old query.
     */
    private void reloadDB() {
        setListShown(false);

        final Loader<Cursor> loader = getMyLoaderManager().getLoader(LoaderTags.INVENTORY_LIST_LOADER);
        if(loader == null)
            getMyLoaderManager().initLoader(LoaderTags.INVENTORY_LIST_LOADER, null, this);
        else
            getMyLoaderManager().restartLoader(LoaderTags.INVENTORY_LIST_LOADER, null, this);
    }

    /**
     * Looks up the parent inventory fragment by tag; it provides dialogs, keyboard hiding, the
     * detail view and the saved list position.
     */
    private InventoryFragment getRootFragment() {
        return (InventoryFragment) findFragment(InventoryFragment.InventoryRootTag, InventoryFragment.class);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Inventory1 product = (Inventory1) getListAdapter().getItem(position);
        if(product != null) {
            getRootFragment().trackingBundle = getListPositionsBundle();
            getRootFragment().showDetailView(product);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        String sortingSQL = "item_name";
        if(sorting == true)
            sortingSQL+=" DESC";
        else
            sortingSQL+=" ASC";
        return new CursorLoader(getActivity(), InventoryProvider.CONTENT_URI, null, MWSSalesApplication.getSharedInstance().getInventoryDataSource().getInventoryWhere(mCurFilter) , null, sortingSQL);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        if(cursor != null&&cursor.getCount()>0) {
            createHeaderView(getListView());
            if(mCurFilter != null) {
                if(mCurFilter.length() > 0) {
                    // Checking isContent first prevents duplicates. A new entry is appended to the
                    // list returned by getHistory and then saved back under the same key.
                    Boolean inHistory = HistoryInstance.getInstance().isContent(HistoryInstance.INVENTORY_HISTORY, mCurFilter);
                    if(inHistory == false) {
                        List<HistoryModel>  myList = HistoryInstance.getInstance().getHistory(HistoryInstance.INVENTORY_HISTORY);
                        myList.add(new HistoryModel(mCurFilter,mCurFilter));
                        HistoryInstance.getInstance().saveHistory(HistoryInstance.INVENTORY_HISTORY, myList);
                    }
                }
            }
        } else {
            // Both the list and the header must exist before removal; nulling the field makes
            // createHeaderView inflate a new header next time.
            if(getListView() != null && inventoryHeaderLayout != null) {
                getListView().removeHeaderView(inventoryHeaderLayout);
                inventoryHeaderLayout = null;
            }
        }
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)

        setListAdapter(getInventoryListCursorAdapter());
        ((InventoryListCursorAdapter) getListAdapter()).swapCursor(cursor);

        // The list should now be shown.
        if (isResumed()) {
            // Animates the list in only while the fragment is resumed; otherwise it appears
            // without animation.
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        //set tracking Positions
        setListPosition(getRootFragment().trackingBundle);
        // Cleared after use so the position is restored only once and not on later reloads.
        getRootFragment().trackingBundle = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        if(getListAdapter() != null)
            ((InventoryListCursorAdapter) getListAdapter()).swapCursor(null);
    }

    /**
     * Stops and destroys the list loader if it exists. Once destroyed, getLoader returns null, so
     * the next reloadDB goes through initLoader.
     */
    public void cancelLoader(){
        final Loader<Cursor> myLoader = getLoaderManager().getLoader(LoaderTags.INVENTORY_LIST_LOADER);
        if(myLoader != null) {
            myLoader.stopLoading();
            getLoaderManager().destroyLoader(LoaderTags.INVENTORY_LIST_LOADER);
        }
    }

    /**
     * Shows the pending request stored by ReportHelper in a dialog. Nothing is shown when no
     * request is stored. Dates are formatted with TimeTools and the report type is shown through
     * ReportListAdapter's translation.
     */
    private void showReportRequestInfoDialog(){
        final ReportHelper helper = new ReportHelper();

        ReportRequestInfo myReportRequestInfo = helper.loadRequestReportInfo();

        if(myReportRequestInfo != null) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.report_request_info);
            dialog.setTitle("Report Info");
            TextView text = (TextView) dialog.findViewById(R.id.ReportRequestId);
            text.setText(myReportRequestInfo.getReportRequestId());
            text = (TextView) dialog.findViewById(R.id.ReportType);
            text.setText(ReportListAdapter.translateReportType(myReportRequestInfo.getReportType()));
            text = (TextView) dialog.findViewById(R.id.StartDate);
            text.setText(TimeTools.XMLGregorianCalendarToString(myReportRequestInfo.getStartDate()));
            text = (TextView) dialog.findViewById(R.id.EndDate);
            text.setText(TimeTools.XMLGregorianCalendarToString(myReportRequestInfo.getEndDate()));
            text = (TextView) dialog.findViewById(R.id.SubmittedDate);
            text.setText(TimeTools.XMLGregorianCalendarToString(myReportRequestInfo.getSubmittedDate()));
            text = (TextView) dialog.findViewById(R.id.ReportProcessingStatus);
            text.setText(myReportRequestInfo.getReportProcessingStatus());
            dialog.show();
        }
    }

    /**
     * Runs one ReportHelper action, chosen by type, off the UI thread behind a progress dialog. It
     * returns a Boolean success value, while reportInfo and requestInfo carry extra data to the
     * onPostExecute overrides in onContextItemSelected. The running flag lets the fragment refuse
     * a second request while one is active.
     */
    private class RequestReports extends AsyncTask<Integer, Void, Boolean> {
        private ProgressDialog processDialog = null;
        private int type;
        /**
         * True from construction until doInBackground completes or the task is cancelled.
         */
        private Boolean running = true;
        protected ReportInfo reportInfo = null;
        protected ReportRequestInfo requestInfo = null;


        public RequestReports(int flag) {
            this.type = flag;
        }

        @Override
        protected void onPreExecute() {
            processDialog = new ProgressDialog(getActivity());
            processDialog.setTitle(getString(R.string.dialog_titel_report_manager));
            processDialog.setMessage(getString(R.string.text_processing));
            // Not cancelable by the back key or by an outside touch; only the Cancel button stops
            // the task.
            processDialog.setCancelable(false);
            processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling means onCancelled runs instead of onPostExecute, so the check and
                    // info follow-up steps are skipped.
                    cancel(true);
                    dialog.dismiss();
                }
            });
            processDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Stays false when an exception occurs or the type matches no case.
            Boolean result = false;
            final ReportHelper reportHelper = new ReportHelper();
            try {
                switch (this.type) {
                    case UPDATE_REQUEST:
                        result = reportHelper.requestFlatFileOpenListingsData();
                        break;
                    case NEW_REQUEST:
                        result = reportHelper.requestMerchantListingsData();
                        break;
                    case CHECK_REQUEST: {
                        // A non-null id is paired with the report type of the stored request,
                        // giving LoadingReport what it needs to fetch and import the report.
                        String checkReportID = reportHelper.checkReport();
                        if (checkReportID != null) {
                            ReportRequestInfo myReportRequestInfo = reportHelper.loadRequestReportInfo();
                            reportInfo = new ReportInfo();
                            reportInfo.setReportId(checkReportID);
                            reportInfo.setReportType(myReportRequestInfo.getReportType());
                            result = true;
                        }else {
                            reportInfo = null;
                            result = false;
                        }
                        break;
                    }
                    case CANCEL_REQUEST: {
                        // With no stored request, the remote cancel call is skipped, but
                        // deleteRequestReportInfo still runs and the result is true.
                        ReportRequestInfo info = reportHelper.loadRequestReportInfo();
                        if(info != null)
                            reportHelper.cancelRequest(info.getReportRequestId());
                        //loescht auf jeden fall die Request Info.
                        reportHelper.deleteRequestReportInfo();
                        result = true;
                        break;
                    }
                    case INFO_REQUEST: {
                        // The stored request id is used to refresh the details remotely, and the
                        // refreshed details are written back. If the refresh returns null, the
                        // result stays false and requestInfo is null.
                        requestInfo = reportHelper.loadRequestReportInfo();
                        if (requestInfo != null) {
                            requestInfo = reportHelper.getReportRequestInfoWithRequestID(requestInfo.getReportRequestId());
                            if (requestInfo != null) {
                                reportHelper.writeRequestReportInfo(requestInfo);
                                result = true;
                            }

                        }else {
                            requestInfo = null;
                            result = false;
                        }
                        break;
                    }
                    case AFN_UPDATE_REQUEST: {
                        result = reportHelper.requestAFNInventoryData();
                        break;
                    }
                }
            }catch (Exception e) {
               // Exceptions are only logged; the result keeps the value it had before the throw.
               Log.d("InventoryListFragment", e.getMessage());
            }
            // The dialog is dismissed and running is cleared before the result is handed to
            // onPostExecute.
            if (processDialog != null) {
                processDialog.dismiss();
            }
            running = false;
            return result;
        }
    }

    /**
     * Downloads the report described by the given ReportInfo, counts its entries to size the
     * progress bar, and writes them into the database through CVSFileFactory. After a successful
     * write it deletes the stored request info and records the update time. It returns an error
     * message, or null on success or when no file was obtained.
     */
    private class LoadingReport extends AsyncTask<ReportInfo, Integer, String> {
        private ProgressDialog processDialog = null;
        private Boolean running = true;
        /**
         * Each call the factory makes to update() publishes a progress step of 1, which
         * onProgressUpdate adds to the bar.
         */
        private final CVSFileFactory factory = new CVSFileFactory() {
            @Override
            public void update()  {
                publishProgress(1);
            }
        };

        @Override
        protected void onPreExecute() {
            processDialog = new ProgressDialog(getActivity());
            processDialog.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_loading_report));
            processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Initial maximum only; doInBackground replaces it with the count from
            // factory.count(path).
            processDialog.setMax(100);
            processDialog.setCancelable(false);
            processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    dialog.dismiss();
                }
            });

            processDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Tells the factory to stop writing, then reloads the list 100 ms later through a
            // Handler on the current thread, so the list shows whatever is in the database after
            // the cancellation.
            running = false;
            factory.cancel();
            final Runnable r = new Runnable() {
                public void run() {
                    reloadDB();
                }
            };

            final Handler handler = new Handler();
            handler.postDelayed(r, 100);
        }

        @Override
        protected String doInBackground(ReportInfo... params) {
            String errorMessage = null;
            // Only the first argument is used; each caller in this class passes exactly one
            // ReportInfo.
            final ReportInfo info = params[0];

            final ReportHelper reportHelper = new ReportHelper();

            // A null path skips the import entirely and leads to a null return, so the caller
            // shows no error.
            final String path = reportHelper.getReportWithID(info);
            if(path != null) {
                try {
                    final int count = factory.count(path);
                    processDialog.setMax(count);
                    // The request info is deleted and the update time saved only after
                    // writeCVSToDB returns normally; if it throws, both steps are skipped and the
                    // exception message is returned instead.
                    factory.writeCVSToDB(path, info, true);
                    reportHelper.deleteRequestReportInfo();
                    saveLastInventoryUpdate();

                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            }

            if (processDialog != null) {
                processDialog.dismiss();
            }

            return errorMessage;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Adds the published step to the bar; the factory always publishes 1.
            processDialog.incrementProgressBy(values[0]);
        }
    }

    /**
     * Fetches the list of recent listing reports for the report-list dialog. The progress dialog
     * is built and shown in the constructor, which runs on the UI thread where the task is
     * created. It returns null when the fetch throws, and the caller treats null as no data.
     */
    private class LoadingReportList extends AsyncTask<Integer, Void, List<ReportInfo>> {
        private ProgressDialog processDialog = null;
        private Boolean running = true;

        public LoadingReportList() {
            processDialog = new ProgressDialog(getActivity());
            processDialog.setTitle(getString(R.string.dialog_titel_last_reports));
            processDialog.setMessage(getString(R.string.text_processing));
            processDialog.setCancelable(false);
            processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    dialog.dismiss();
                }
            });
            processDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Marks the task as finished when the Cancel button stops it.
            running = false;
        }

        @Override
        protected List<ReportInfo> doInBackground(Integer... params) {
            final ReportHelper reportHelper = new ReportHelper();
            List<ReportInfo> list = null;
            try {
                // An exception leaves list as null; it is logged and not rethrown.
                list = reportHelper.getMerchantListingsData();
            }catch (Exception e) {
                Log.d("InventoryListFragment", e.getMessage());
            }
            if (processDialog != null) {
                processDialog.dismiss();
            }
            return list;
        }
    }
}
