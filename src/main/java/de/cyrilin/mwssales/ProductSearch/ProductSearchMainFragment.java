/*
 * Acts as the container for product search: it swaps the list fragment and the detail fragment
 * into its content container by tag, and it keeps the state those children share. The query and
 * category are stored in application shared preferences, with "" and "All" as defaults, and
 * productSearchList holds the last result list for the list fragment to reuse. A bundle passed
 * through setBundle may carry a "barcode" string; on resume it becomes the query and the list
 * fragment's barcodeFlag is set, so that fragment searches in its own onResume. It also forwards
 * back presses to its children and offers an info dialog and keyboard helpers.
 */
package de.cyrilin.mwssales.ProductSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Amazon.Products.model.ProductList;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

public class ProductSearchMainFragment extends SherlockFragment implements
        RootActivity.Callbacks,RootActivity.Arguments {

    /**
     * The list fragment finds this fragment in the activity's fragment manager by this tag.
     */
    public static final String ProductSearchRootTag = "ProductSearchRootFragment";
    /**
     * These tags name the list and detail fragments in the add, replace, remove and lookup calls
     * below.
     */
    public static final String PRODUCT_SEARCH_TAG = "ProductSearchTag";
    public static final String DETAIL_PRODUCT_SEARCH_TAG = "ProductSearchDetailTag";

    private Bundle bundle = null;
    @Override
    public void setBundle(Bundle bundle){
        this.bundle = bundle;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The list fragment in this package writes this field directly: it stores a non-empty result
     * after a search and sets null when it shows an empty list. Null means there are no cached
     * results.
     */
    protected ProductList productSearchList = null;

    /**
     * Returns a new instance of this fragment.
     */
    public static ProductSearchMainFragment newInstance() {
        ProductSearchMainFragment fragment = new ProductSearchMainFragment();
        return fragment;
    }

    public ProductSearchMainFragment() {
    }

    @Override
    public void onBackPressedCallback() {
        // The detail fragment is told first, then the list fragment, and each only if it is
        // currently registered.
        RootActivity.Callbacks myFragment = (RootActivity.Callbacks) getActivity().getSupportFragmentManager().findFragmentByTag(DETAIL_PRODUCT_SEARCH_TAG);
        if ( myFragment != null)
            myFragment.onBackPressedCallback();
        myFragment = (RootActivity.Callbacks) getActivity().getSupportFragmentManager().findFragmentByTag(PRODUCT_SEARCH_TAG);
        if ( myFragment != null)
            myFragment.onBackPressedCallback();
    }

    @Override
    public void cleanFragment() {
        // Each child is removed in its own transaction, and a missing child is skipped.
        removeListView();
        removeDetailView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_container, container, false);

        return rootView;
    }

    @Override
    public void onResume (){
        super.onResume();

        // The children live in the activity's fragment manager, not in a child manager, and occupy
        // R.id.contentFragment.
        ProductSearchFragment  myFragment = (ProductSearchFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PRODUCT_SEARCH_TAG);
        if ( myFragment == null){
            myFragment = showListView();
        }
        // If showListView has already used the barcode, it set bundle to null, so this branch
        // applies only when the list fragment already existed. The bundle is cleared here too, so
        // later resumes do not repeat the search.
        if (bundle != null && bundle.getString("barcode") != null){
            saveSearchString(bundle.getString("barcode"));
            bundle = null;
            // the search runs in the list fragment's onResume()
            myFragment.barcodeFlag = true;
        }
    }

    @Override
    public void onPause (){
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    public void removeListView(){
         // Does nothing when no list fragment is registered under its tag.
         ProductSearchFragment  myFragment = (ProductSearchFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PRODUCT_SEARCH_TAG);
         if ( myFragment != null){
             FragmentManager fm = getActivity().getSupportFragmentManager();
             FragmentTransaction transaction = fm.beginTransaction();
             transaction.remove(myFragment);
             transaction.commit();
         }
    }

    public void removeDetailView(){
        ProductSearchDetailFragment  myFragment = (ProductSearchDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DETAIL_PRODUCT_SEARCH_TAG);
        if ( myFragment != null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(myFragment);
            transaction.commit();
        }
    }

    /**
     * The barcode is used only when it is non-empty. Example: a bundle with a non-empty "barcode"
     * and no list fragment yet leads to the barcode saved as the query, the bundle dropped and the
     * new fragment flagged, so it searches when it resumes.
     */
    public ProductSearchFragment showListView(){
        ProductSearchFragment fragment = new ProductSearchFragment();

        if (bundle != null && bundle.getString("barcode") != null && bundle.getString("barcode").length() > 0)
        {
            String barcode = bundle.getString("barcode");

            saveSearchString(barcode);
            bundle = null;
            fragment.barcodeFlag = true;

            Toast.makeText(getActivity(),"Barcode detected", Toast.LENGTH_SHORT).show();
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // replace removes whatever holds the container, including a detail view, and this
        // transaction is not added to the back stack.
        transaction.replace(R.id.contentFragment, fragment, PRODUCT_SEARCH_TAG);
        transaction.commit();

        return  fragment;
    }



    public void showDetailView(Product product){
        if (product != null){

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            ProductSearchDetailFragment pSearch = new ProductSearchDetailFragment();
            pSearch.setProduct(product);
            // The detail replaces the list on the back stack, so Back pops it and brings the list
            // fragment back, and its recreated view shows the cached results.
            transaction.replace(R.id.contentFragment,pSearch,DETAIL_PRODUCT_SEARCH_TAG).addToBackStack(DETAIL_PRODUCT_SEARCH_TAG);
            transaction.commit();
        }
    }

    public void saveSearchString(String value){
        SharedPreferences pref =  MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString("SearchProductQuery",value);
        // commit() writes synchronously; runSearch reads the new value back right after saving.
        prefsEditor.commit();
    }

    public String loadSearchString(){
        SharedPreferences pref =  MWSSalesApplication.getSharedInstance().getPreferences();
        // The "" default makes runSearch do nothing until a query has been saved.
        return pref.getString("SearchProductQuery","");
    }


    public void saveCategoryValues(String value){
        SharedPreferences pref =  MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString("SearchQueryValues",value);
        prefsEditor.commit();
    }

    public String loadCategoryValues(){

        SharedPreferences pref =  MWSSalesApplication.getSharedInstance().getPreferences();
        // The "All" default is what the list header shows and what a search passes as its category
        // before one is chosen.
        return pref.getString("SearchQueryValues","All");
    }

    public void showInfoDialog(String message){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(message);
        builder1.setCancelable(true);

        builder1.setPositiveButton( MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert1 = builder1.create();
        alert1.show();


    }

    public Boolean isKeyboadVisible(){
        InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports whether an input connection currently accepts text, which is used here as the
        // test for whether the keyboard is showing.
        return imm.isAcceptingText();

    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( imm != null)
            imm.hideSoftInputFromWindow(getSherlockActivity().getWindow().getDecorView().getWindowToken(),0);
    }

}
