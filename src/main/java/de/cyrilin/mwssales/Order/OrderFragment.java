/*
 * Presents the order screens by swapping child fragments into one content container in the
 * activity's support fragment manager, always finding them again by the tags declared below. On
 * resume it shows the order list if none exists; the detail and item-detail screens replace it and
 * go on the back stack, so back returns to the previous screen. Back presses and context-menu
 * picks are passed on to whichever child fragments are currently found by tag. selectedView
 * records which of the three screens the show methods last opened.
 */
package de.cyrilin.mwssales.Order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

public class OrderFragment extends SherlockFragment implements RootActivity.Callbacks {
    /**
     * Each tag is used both when a child is committed and when it is looked up, so renaming one on
     * one side only would make the lookups return null.
     */
    public static final String OrderListTag = "OrderListFragment";
    public static final String OrderListDetailTag = "OrderListDetailFragment";
    public static final String OrderRootTag = "OrderRootFragment";
    public static final String OrderListItemDetailTag = "OrderListItemDetailTag";
    /**
     * Holds 0 for the list, 1 for order detail and 2 for item detail, and is written only by the
     * three show methods.
     */
    public int selectedView = 0;
    public Bundle trackingBundle = null;

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        return fragment;
    }

    @Override
    public void onBackPressedCallback() {
        // Each child is looked up on its own and every one found gets the call, in list, detail,
        // item order; a fragment under one of these tags that does not implement
        // RootActivity.Callbacks would make the cast throw.
        RootActivity.Callbacks myFragment = (RootActivity.Callbacks)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListTag);
        if (myFragment != null) {
            myFragment.onBackPressedCallback();
        }
        RootActivity.Callbacks detailFragment = (RootActivity.Callbacks)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListDetailTag);
        if (detailFragment != null) {
            detailFragment.onBackPressedCallback();
        }
        RootActivity.Callbacks itemDetailFragment = (RootActivity.Callbacks)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListItemDetailTag);
        if (itemDetailFragment != null) {
            itemDetailFragment.onBackPressedCallback();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the list handles context-menu actions; the return value always comes from the
        // superclass, whatever the list did.
        OrderListFragment myFragment = (OrderListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(OrderListTag);
        if (myFragment != null) {
            myFragment.contextMenuAction(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void cleanFragment() {
        // Removes the list, detail and item-detail children, each in its own commit.
        removeAllViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_container, container, false);
        // Tags the container view so it can be found by tag like the children.
        rootView.setTag(OrderRootTag);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity title when this fragment is created, using the shared application
        // instance for the string.
        getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.titel_order));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume no list exists yet, so showListView puts one in and selectedView
        // becomes 0; if a list is already present, it is kept as it is.
        OrderListFragment myFragment = (OrderListFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListTag);
        if (myFragment == null) {
            showListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void cleanPopBackstack() {
        FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
        // The count is read once, so one pop is queued for each entry that exists now. For
        // example, with detail and item detail stacked, count is 2 and two pops bring back the
        // list.
        int count = fm.getBackStackEntryCount();
        int i = 0;
        while(i < count)  {
            ++i;
            fm.popBackStack();
        }
    }

    public OrderListFragment forceOrderList() {
        // Returns whatever the manager finds under the list tag after queueing the pops, which may
        // be null.
        cleanPopBackstack();
        return (OrderListFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListTag);

    }

    private void removeAllViews()
    {
        // Try to remove stored order views.
        removeListView();
        // Missing children are skipped, so this is harmless when some or all are absent.
        removeDetailView();
        removeDetailItemView();
    }

    public void removeListView() {
        // Try to remove stored order views.
        OrderListFragment myFragment = (OrderListFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListTag);
        if (myFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // A plain remove that is not put on the back stack, so back cannot undo it.
            transaction.remove(myFragment);
            transaction.commit();
        }
    }

    public void removeDetailView() {
        // Try to remove stored order views.
        OrderListDetailFragment myFragment = (OrderListDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag(OrderListDetailTag);
        if (myFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(myFragment);
            transaction.commit();
        }
    }

    public void removeDetailItemView() {
        // Try to remove stored order views.
        OrderListItemDetail myFragment = (OrderListItemDetail) getActivity().getSupportFragmentManager().findFragmentByTag(OrderListItemDetailTag);
        if (myFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(myFragment);
            transaction.commit();
        }
    }

    public OrderListFragment showListView() {
        // Finally create (or recreate) order-list.
        this.selectedView = 0;
        OrderListFragment list = new OrderListFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The list is not added to the back stack, so it is the base that the detail screens
        // return to.
        transaction.replace(R.id.contentFragment, list, OrderListTag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        return list;
    }

    public void showDetailView(Order myOrder) {
        // Try to show stored order view.
        if (myOrder != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            OrderListDetailFragment orderListDetailFrag = new OrderListDetailFragment();
            orderListDetailFrag.setOrder(myOrder);
            // The back-stack entry is named with the fragment's tag, so a back press pops this
            // replace and restores the previous screen.
            transaction.replace(R.id.contentFragment, orderListDetailFrag, OrderListDetailTag).addToBackStack(OrderListDetailTag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

            this.selectedView = 1;
        }
    }

    public void showDetailItemView(OrderItem item) {
        // Try to show stored item view.
        if (item != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            OrderListItemDetail itemDetailFrag = new OrderListItemDetail();
            itemDetailFrag.setOrderItem(item);
            // Same pattern as the order detail, stacked above it, so back first returns to the
            // order detail.
            transaction.replace(R.id.contentFragment, itemDetailFrag, OrderListItemDetailTag).addToBackStack(OrderListItemDetailTag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

            this.selectedView = 2;
        }
    }

    public void showInfoDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // With cancelable set, the dialog can also be dismissed without pressing the button.
        builder.setCancelable(true);
        builder.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The only button just cancels the dialog; no result is reported back.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void hideKeyboard()  {
        // The decor view's window token covers whichever view in the activity holds focus.
        InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if  (imm != null) {
            // Only hides: with no keyboard visible nothing happens.
            imm.hideSoftInputFromWindow(getSherlockActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
