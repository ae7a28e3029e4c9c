/*
 * Shows one order as a scrolling detail list: its items first, then general order data and the
 * shipping address, all built into a SimpleDetailAdaper. The order is handed in through setOrder.
 * When the activity is created, a loader starts, and its background task reads the items from the
 * local database. When none are stored, or after a refresh, it fetches them remotely instead. When
 * loading finishes, the order is reloaded from the database and the list is rebuilt, while the
 * busy flag and the refresh animation follow the loader's lifetime. The options menu can call or
 * email the buyer, open the shipment screen for MFN orders, and refresh.
 */
package de.cyrilin.mwssales.Order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Address;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.EMailHelper;
import de.cyrilin.mwssales.Common.IntentHelper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.LoaderTags;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Shipment.OrderShipmentActivity;

import java.util.List;

public class OrderListDetailFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<OrderItem>> , RootActivity.Callbacks{

    /**
     * Keys under which the order and its item list are stored with IntentHelper before
     * OrderShipmentActivity starts; they are not put on the Intent as extras.
     */
    public static final String EXTRA_ITEMS_LIST = "extra_item_list";
    public static final String EXTRA_ORDER = "extra_order";
    // Optionsmenü
    private static final int MENU_REFRESH = 10;
    /**
     * Menu item ids; they only need to differ from each other and from ids other fragments add to
     * the same menu.
     */
    private static final int MENU_PHONE = 11;
    private static final int MENU_MAIL = 12;
    private static final int MENU_SEND_ORDER = 13;

    /**
     * Holds the last non-empty item list a loader delivered; a null or empty result leaves the
     * previous list in place.
     */
    private List<OrderItem> orderItems;

    /**
     * True from onCreateLoader until the load finishes, resets or is cancelled.
     */
    private Boolean busy = false;
    private Order order;
    /**
     * 0 means database first with a remote fallback, and 1 means remote only. The refresh item
     * sets it to 1 and nothing here sets it back, so every loader created afterwards goes straight
     * to the remote source.
     */
    private int loaderFlag = 0;
    /**
     * Handed unchanged to each new loader as its order_id.
     */
    public long orderID = 0;
    public SimpleDetailAdaper mAdapter = null;

    /**
     * Set when the options menu is built, so it can be null before that; it is passed to
     * RootActivity to start and stop the refresh animation.
     */
    private MenuItem refreshItem;

    public OrderListDetailFragment() {
    }
    /**
     * Must be called before onActivityCreated, because onCreateLoader returns no loader without an
     * order and the menu reads the order's fulfillment channel.
     */
    public void setOrder(Order order)
    {
        this.order = order;
    }
    /**
     * Finds the OrderFragment registered under the tag "OrderRootFragment". When it is missing,
     * this throws an Error instead of returning null, so callers never see null.
     */
    private OrderFragment getRootFragment()
    {
        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        if (fm != null)
        {
            OrderFragment rootFragment = (OrderFragment)fm.findFragmentByTag(OrderFragment.OrderRootTag);
            if (rootFragment != null)
            {
                return rootFragment;
            }
        }
        throw new ExceptionInInitializerError("No InventoryFragment found !");
    }

    /**
     * The list is hidden, which shows the progress indicator, until onLoadFinished shows it again.
     * initLoader reuses a loader that already exists under ORDERITEMLOADER instead of creating a
     * new one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); //Optionmenu aktivieren, anzeige im die App-ActionBar

        // Default
        this.setEmptyText(MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_no_data));
        this.setListShown(false);
        // API-Loader starten
        getLoaderManager().initLoader(LoaderTags.ORDERITEMLOADER, null, this);
    }
    /**
     * Pausing cancels and destroys the loader, so after this only the refresh item or a new
     * onActivityCreated starts loading again.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelLoader();
        ((RootActivity)this.getActivity()).stopRefreshAnimation(refreshItem);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by other fragments, so only this fragment's actions
        // show. The send item appears only when the fulfillment channel's value equals "MFN"
        // ignoring case, so "mfn" also qualifies.
        if (menu != null)
        {
            menu.clear();
            if (this.order    != null && this.order.getFulfillmentChannel() != null &&
                this.order.getFulfillmentChannel().value().equalsIgnoreCase("MFN") )
            {
                menu.add(0, MENU_SEND_ORDER, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_send_order)).setIcon(R.drawable.ic_action_send_now).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
            menu.add(0, MENU_PHONE, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_phone)).setIcon(R.drawable.ic_action_phone).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.add(0, MENU_MAIL, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.order_detail_email)).setIcon(R.drawable.ic_action_email).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS );
            // The refresh item is kept so the loader callbacks can animate it.
            refreshItem = menu.add(0, MENU_REFRESH, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh)).setIcon(R.drawable.ic_action_refresh).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS );
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With a phone number, a yes/no dialog asks first, and yes starts ACTION_CALL with a
            // "tel:" URI. The toast appears only when there is no shipping address; an address
            // with an empty phone does nothing.
            case MENU_PHONE:
                if (order.getShippingAddress() != null )
                {
                    String phoneNumber = order.getShippingAddress().getPhone();
                    if (phoneNumber != null &&  phoneNumber.length() > 0)
                    {
                        // One listener serves both buttons, and only BUTTON_POSITIVE acts, so "no"
                        // just closes the dialog. The number is read from the order again at click
                        // time.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        String phoneNumber = order.getShippingAddress().getPhone();                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                        builder.setMessage(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_dial_customer_message)).setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_yes), dialogClickListener)
                                .setNegativeButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_no), dialogClickListener).show();

                    }
                } else {
                    Toast.makeText(this.getActivity(), getString(R.string.order_detail_phone)+ " " + getString(R.string.text_unkown_value),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens an email to the buyer with the subject "Amazon-ID " plus the order id and the
            // fixed body "Text"; without an address, a toast shows the value as unknown.
            case MENU_MAIL:
                if (order.getBuyerEmail() != null && order.getBuyerEmail().length()>0)
                {
                    EMailHelper.email(this.getActivity(), order.getBuyerEmail(), "Amazon-ID " + order.getAmazonOrderId(), "Text");
                }
                else
                {
                    Toast.makeText(this.getActivity(), getString(R.string.order_detail_email)+ " " + getString(R.string.text_unkown_value),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Acts only once items have loaded and an order is set. Both objects travel through
            // IntentHelper under the EXTRA_ keys rather than on the Intent.
            case MENU_SEND_ORDER:
                if (this.orderItems != null && this.orderItems.size()>0 && this.order != null )
                {
                    Intent i = new Intent(this.getActivity(), OrderShipmentActivity.class);
                    IntentHelper.addObjectForKey(this.order, EXTRA_ORDER);
                    IntentHelper.addObjectForKey(this.orderItems, EXTRA_ITEMS_LIST);
                    startActivity(i); }
                break;
            // The flag must be set before restartLoader, because restartLoader discards the
            // current loader and calls onCreateLoader, which copies the flag into the new loader.
            case MENU_REFRESH:
                loaderFlag = 1;
                getLoaderManager().restartLoader(LoaderTags.ORDERITEMLOADER, null, this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Stops the animation, aborts any remote request the loader's helper is running, then stops
     * and destroys the loader so its pending result is not delivered.
     */
    public void cancelLoader()
    {
        busy = false;
        ((RootActivity)this.getActivity()).stopRefreshAnimation(refreshItem);

        Loader myLoader = getLoaderManager().getLoader(LoaderTags.ORDERITEMLOADER);
        // The instanceof test also rules out a null loader, so cancel() only runs on a real
        // OrderItemOrderLoader.
        if (myLoader instanceof OrderItemOrderLoader)
        {
            ((OrderItemOrderLoader) myLoader).cancel();
        }


        if (myLoader != null)
        {
            myLoader.stopLoading();
            getLoaderManager().destroyLoader(LoaderTags.ORDERITEMLOADER);
        }
    }

    /**
     * Only rows whose obj is set are treated as an OrderItem and opened in the root fragment's
     * detail view; title and key-value rows are ignored.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SimpleDetailAdaper.Detail detail = ((SimpleDetailAdaper) getListAdapter()).getItem(position);

        if (detail.obj != null)
        {
            OrderItem item = (OrderItem) detail.obj;
            this.getRootFragment().showDetailItemView(item);
        }
    }

    /**
     * API
     */
    @Override
    public Loader<List<OrderItem>> onCreateLoader(int id, Bundle args) {
        // Marks the fragment busy and starts the refresh animation for every loader created,
        // including the first one from onActivityCreated.
        busy = true;
        ((RootActivity)this.getActivity()).startRefreshAnimation(refreshItem, null);

        // Returns no loader when no order was set. Otherwise the new loader captures the order id,
        // the current loaderFlag and orderID at this moment.
        return (order != null ? new OrderItemOrderLoader(getActivity(), order.getAmazonOrderId(), loaderFlag, orderID) : null);
    }

    @Override
    public void onLoadFinished(Loader<List<OrderItem>> loader, List<OrderItem> data) {
        // Daten erhalten
        busy = false;

        //Order Daten neu laden
        try
        {
            // The order is reread from the database by its id, because a refresh load updates the
            // stored order before fetching items. Any failure is swallowed, and the order object
            // already held stays in use.
            OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
            datasource.openDatabase();
            order = datasource.loadOrder(order.getId());                                                // Bestelldaten noch einmal anfordern , wegen echten Bestelldaten , die optional sind
            datasource.closeDatabase();
        } catch (Exception ex) { }

        if (data != null)
        {
            // An empty or null result keeps the earlier orderItems, so a failed refresh does not
            // blank the item section.
            if ( data.size() > 0) {
                orderItems = data;
            }
        }
        // The adapter is created and attached once and then reused, and each later load only
        // refills it.
        if (mAdapter == null)
        {
            mAdapter = new SimpleDetailAdaper(getActivity());
            this.setListAdapter(mAdapter);
            this.getListView().setSelector(R.drawable.common_gradient_selector);
        }
        setSimpleDetailAdaper(order, orderItems, mAdapter);
        mAdapter.notifyDataSetChanged();
        // Jumps back to the first row after each rebuild.
        this.setSelection(0);
        // The list appears with an animation only while the fragment is resumed; otherwise it
        // appears immediately without one.
        if (isResumed())
        {
            setListShown(true);
        } else
        {
            setListShownNoAnimation(true);
        }

        ((RootActivity)this.getActivity()).stopRefreshAnimation(refreshItem);
    }
    @Override
    public void onLoaderReset(Loader<List<OrderItem>> loader) {
        busy = false;
        ((RootActivity)this.getActivity()).stopRefreshAnimation(refreshItem);
    }
    /**
     * Refills the adapter in a fixed order: items, common data, channels, shipped counts, then the
     * address. For example, an order with two items and no address gives an items title, two item
     * rows, and the common section with nothing after the counts.
     */
    private void setSimpleDetailAdaper(Order order, List<OrderItem> data, SimpleDetailAdaper myadaper)
    {
        myadaper.clear();
        if (order == null)
        {
            // Without an order, the list holds a single "no data" title.
            myadaper.addTitel(getString(R.string.text_no_data));
        } else
        {

            OrderDisplayHelper displayHelper = new OrderDisplayHelper();
            // Item rows are added as objects, so they can be clicked; with no items, the section
            // still gets a title and one "no data" row.
            if (data != null && data.size()>0)
            {
                myadaper.addTitel(getString(R.string.titel_items));
                for (OrderItem item : data)
                {
                    myadaper.addObject( item);
                }
            }
            else
            {
                myadaper.addTitel(getString(R.string.titel_items));
                myadaper.addKeyValue("", getString(R.string.text_no_data));
            }
            myadaper.addTitel(getString(R.string.titel_common));
            myadaper.addKeyValue( getString(R.string.order_detail_amazonid), order.getAmazonOrderId());
            myadaper.addKeyValue( getString(R.string.order_detail_buyer), displayHelper.getSafeString(order, "getBuyerName",  MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_unkown_value)));

            // Phone and email rows are only added when a shipping address exists, even though the
            // email comes from the order itself. Empty values are skipped.
            if (order.getShippingAddress() != null )
            {
                String phoneNumber = order.getShippingAddress().getPhone();
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    myadaper.addKeyValue(getString(R.string.order_detail_phone), phoneNumber);
                }
               String email =  order.getBuyerEmail();
                if (email != null && email.length() > 0) {
                    myadaper.addKeyValue(getString(R.string.order_detail_email), email);
                }
            }

            myadaper.addKeyValue( getString(R.string.order_detail_purchase_date), ""+TimeTools.XMLGregorianCalendarToString(order.getPurchaseDate()));
            myadaper.addKeyValue( getString(R.string.order_detail_last_update_date), ""+TimeTools.XMLGregorianCalendarToString(order.getLastUpdateDate()));
            // Unlike the optional fields below, the status and fulfillment channel are used
            // without a null check.
            myadaper.addKeyValue( getString(R.string.order_detail_order_status), order.getOrderStatus().translate());
            myadaper.addKeyValue( getString(R.string.order_detail_order_total), displayHelper.getPrice(order.getOrderTotal(),  MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_unkown_value)));

            myadaper.addKeyValue( getString(R.string.order_detail_order_fulfillment_channel), order.getFulfillmentChannel().toString());
            if (order.getOrderChannel() != null && order.getOrderChannel().length() >0) {
                myadaper.addKeyValue(getString(R.string.order_detail_order_order_channel), order.getOrderChannel());
            }
            if (order.getSalesChannel() != null && order.getSalesChannel().length() >0) {
                myadaper.addKeyValue(getString(R.string.order_detail_order_sales_channel), order.getSalesChannel());
            }

            // A blank row separates the order data from the shipped and unshipped counts.
            myadaper.addEmpty();
            myadaper.addKeyValue( getString(R.string.order_detail_order_shipped), ""+order.getNumberOfItemsShipped());
            myadaper.addKeyValue( getString(R.string.order_detail_order_unshipped), ""+order.getNumberOfItemsUnshipped());

            // The address block writes each non-empty line as a value with an empty key. Postal
            // code and city share one row, joined by a space.
            Address address = order.getShippingAddress();
            if (address != null)
            {
                myadaper.addTitel(getString(R.string.order_detail_header_address));
                myadaper.addKeyValue( "", address.getName());
                if (address.getAddressLine1() != null && address.getAddressLine1().length() > 0) {
                    myadaper.addKeyValue("", address.getAddressLine1());
                }
                if (address.getAddressLine2() != null && address.getAddressLine2().length() > 0)
                {
                    myadaper.addKeyValue("", address.getAddressLine2());
                }
                if (address.getAddressLine3() != null && address.getAddressLine3().length() > 0) {
                    myadaper.addKeyValue("", address.getAddressLine3());
                }
                myadaper.addKeyValue( "", address.getPostalCode() + " " + address.getCity());
                if (address.getCountryCode() != null)
                {
                    myadaper.addKeyValue("", address.getCountryCode());
                }
                if (address.getDistrict() != null && address.getDistrict().length() > 0)
                {
                    myadaper.addKeyValue("", address.getDistrict());
                }

            }
        }
    }
    /**
     * Data from Server
     */
    public static class OrderItemOrderLoader extends AsyncTaskLoader<List<OrderItem>> {
        // No Main Thread
        private String amazonID = null;
        /**
         * Created on the first remote load and then kept, so cancel() can reach a request that is
         * still running.
         */
        private OrderItemLoaderHelper orderHelper = null;
        private long order_id = 0;
        /**
         * Copied from the fragment's loaderFlag when the loader is created; 1 skips the database.
         */
        public int flag = 0;
        public OrderItemOrderLoader(Context context, String amazonID, int flag, long order_id)
        {
            super(context);
            this.amazonID = amazonID;
            this.flag = flag;
            this.order_id = order_id;
        }
        /**
         * Opens the order database, loads the items stored for amazonID and closes it again. The
         * caller treats a null or empty list as nothing stored.
         */
        private List<OrderItem> loadOrderItemFromDB()
        {
            OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
            datasource.openDatabase();

            List<OrderItem> orderList = datasource.loadOrderItems(amazonID);

            datasource.closeDatabase();

            return orderList;
        }

        /**
         * Called from the UI thread through cancelLoader; before any remote load it does nothing,
         * because orderHelper is still null.
         */
        public void cancel() {
            if (orderHelper != null)
            {
                orderHelper.cancel();
            }
        }

        /**
         * Returns null without loading while the helper reports itself busy. With flag 1, the
         * order itself is fetched again first, so onLoadFinished can reread an updated order from
         * the database.
         */
        private List<OrderItem> loadOrderItemFromInternet()
        {
            List<OrderItem> tempList = null;
            if (orderHelper == null)
            {
                orderHelper = new OrderItemLoaderHelper();
            }

            if (!orderHelper.isBusy())
            {
                //Order zuerst Updaten
                if (flag == 1)
                {
                    OrdersLoaderHelper mHelper = new OrdersLoaderHelper();
                    mHelper.loadOrderFromInternet(amazonID, true, false);
                }

                tempList = orderHelper.loadOrderItems(amazonID);
            }

            return tempList;
        }
        /**
         * Runs on a worker thread, so it must not touch views. Any exception leaves the result
         * null, which onLoadFinished treats as nothing new.
         */
        @Override
        public List<OrderItem> loadInBackground() {
            // Hier bitte die Daten Laden und damit dann das List<Apps> mModels; Object Füllen
            // Dies geschiet im Hintergrund, also bitte nicht hier auf z.B. die Views zugreifen !
            // Die werden dann in der LoaderFragmengt gesetzt !
            // Hier bitte nur das gewünschte Objekt abfangen !

            //Rückgabe
            List<OrderItem> result = null;
            try {
                // DB load or API Server call
                if (flag == 1) {
                    result = loadOrderItemFromInternet();
                } else {
                    // 1. Versuche aus der Datenbank die Daten zu laden
                    // 2. Wenn nicht vorhanden , lade sie via API
                    result = loadOrderItemFromDB();
                    if (result == null || result.size() == 0) {
                        result = loadOrderItemFromInternet();
                    }
                }
            } catch (Exception ex)
            {

            }
            return result;
        }

        /**
         * Caches the list in mModels so a later onStartLoading can hand it back without loading
         * again; the result is only passed on while the loader is started.
         */
        @Override
        public void deliverResult(List<OrderItem> listOfData) {
            if (isReset()) {
                // if it's been release, cleanup any resources
                if (listOfData != null) {
                    onReleaseResources(listOfData);
                }
            }
            List<OrderItem> oldApps = listOfData;
            mModels = listOfData;

            if (isStarted()) {
                super.deliverResult(listOfData);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        /**
         * Hands back any cached list at once, and forces a background load only when content
         * changed or nothing is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (mModels != null) {
                deliverResult(mModels);
            }

            if (takeContentChanged() || mModels == null) {
                forceLoad();
            }
        }

        /**
         * Stopping cancels the running background load, and a result it still produces goes to
         * onCanceled instead of deliverResult.
         */
        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(List<OrderItem> apps) {
            super.onCanceled(apps);

            onReleaseResources(apps);
        }

        /**
         * Reset stops loading and drops the cache, so the next start always loads again.
         */
        @Override
        protected void onReset() {
            super.onReset();

            onStopLoading();

            if (mModels != null) {
                onReleaseResources(mModels);
                mModels = null;
            }
        }

        /**
         * Hook for freeing resources held by a delivered list; plain lists need nothing.
         */
        protected void onReleaseResources(List<OrderItem> apps) {

        }

        private List<OrderItem> mModels;
    }

    /**
     * Part of RootActivity.Callbacks; this fragment does nothing extra on back press.
     */
    @Override
    public void onBackPressedCallback() {

    }

    /**
     * Part of RootActivity.Callbacks; there is no state to clear here.
     */
    @Override
    public void cleanFragment() {

    }
}
