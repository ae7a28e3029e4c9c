/*
 * Acts as a shell for the inventory section: its own view is an empty container, and it swaps a
 * list fragment and a detail fragment in and out of the activity's content area. It does this
 * through the activity's fragment manager and finds the children by the tag constants. The host
 * passes a bundle in through setBundle, and onResume shows the list if none is present and turns a
 * barcode in that bundle into the list's filter. Back presses and cleanup are forwarded to
 * whichever of the two children is present.
 */
package de.cyrilin.mwssales.Inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

public class InventoryFragment extends SherlockFragment implements RootActivity.Callbacks,RootActivity.Arguments {

    public static final String InventoryListTag = "InventoryListFragment";
    public static final String InventoryDetailTag = "InventoryDetailFragment";
    public static final String InventoryRootTag = "InventoryRootFragment";
    /**
     * Set by the host before resume and consumed once in onResume.
     */
    private Bundle bundle;
    
	@Override
    public void setBundle(Bundle b) {
    	bundle = b;
    }
    
    @Override
    public Bundle getBundle() {
    	return bundle;
    }
	
    public Bundle trackingBundle = null;
	
    public static InventoryFragment newInstance() {
        InventoryFragment fragment = new InventoryFragment();
        return fragment;
    }

    public InventoryFragment() {
    }
    
    public void onBackPressedCallback(){
    	// The list is told first, then the detail. Either may be absent, and both are called when
    	// both are found.
    	RootActivity.Callbacks myFragment = (RootActivity.Callbacks) getActivity().getSupportFragmentManager().findFragmentByTag(InventoryListTag);
		if (myFragment != null) {
			myFragment.onBackPressedCallback();
		}
		RootActivity.Callbacks myFragment1 = (RootActivity.Callbacks) getActivity().getSupportFragmentManager().findFragmentByTag(InventoryDetailTag);
		if (myFragment1 != null) {
			myFragment1.onBackPressedCallback();
		}
    }
    
    public void cleanFragment(){
    	// Removes both children from the activity's fragment manager, and each step does nothing
    	// when its fragment is missing.
    	removeListView();
    	removeDetailView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_container, container, false);
    	rootView.setTag(InventoryRootTag);
    	return rootView;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
	public void onResume() {
		super.onResume();
		
		InventoryListFragment myFragment = (InventoryListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(InventoryListTag);
		// A list is created only when none is found under the list tag, so repeated resumes don't
		// add a second one.
		if (myFragment == null) {
			showListView();
		}
		// The barcode filter is passed through static fields on InventoryListFragment, so it
		// reaches every list instance. The bundle is cleared once used, so a later resume keeps
		// the user's filter. If the bundle has no "barcode" key, the filter becomes null with
		// barcodeFlag true.
		if (bundle != null) {
			try{
				String code = bundle.getString("barcode");
				InventoryListFragment.mCurFilter = code;
				InventoryListFragment.barcodeFlag = true;
			}catch(Exception e){
				InventoryListFragment.mCurFilter = "";
				InventoryListFragment.barcodeFlag = false;
			}
			bundle = null;
		}		
	}
    
    @Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public void removeListView() {
    	InventoryListFragment myFragment = (InventoryListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(InventoryListTag);
		if (myFragment != null) {		
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();			
			transaction.remove(myFragment);
			// commit only schedules the removal, which runs later on the main thread, so the
			// fragment can still be found right after this call.
			transaction.commit();
		}
    }
	
	public void removeDetailView() {
    	InventoryDetail myFragment = (InventoryDetail) getActivity().getSupportFragmentManager().findFragmentByTag(InventoryDetailTag);
		if (myFragment != null) {		
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();			
			transaction.remove(myFragment);
			transaction.commit();
		}
    }
    
    public void showListView(){
    	FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes what the container held and is not put on the back stack, so Back does
		// not return to the earlier content.
		transaction.replace(R.id.contentFragment, new InventoryListFragment(), InventoryListTag);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
    }
    
    public void showDetailView(Inventory1 product){
    	// A null product is ignored and no transaction starts.
    	if (product != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			InventoryDetail detail = new InventoryDetail();
			detail.setProduct(product);
			// The detail goes on the back stack, so Back pops it and restores what it replaced,
			// normally the list.
			transaction.replace(R.id.contentFragment, detail, InventoryDetailTag).addToBackStack(InventoryDetailTag);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}
    }
    
    public void showInfoDialog(String message){
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(message);
        // The dialog can be dismissed with Back, and the OK button cancels it; neither does
        // anything else.
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                    MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
     		        
        final AlertDialog alert1 = builder1.create();
        alert1.show();
	}
    
    public void hideKeyboard(){
		RootActivity root = (RootActivity) getActivity();
		// getActivity() is null once the fragment is detached, so the call is skipped then.
		if(root!=null){
			root.hideKeyboard();
		}
	}
}
