/*
 * Lets a user confirm shipment of one order. It lists the order's items, each with a quantity to
 * ship, and takes the carrier, shipping method and tracking number in a form attached below the
 * list, then posts an order fulfillment feed from a background task. onCreate takes the order and
 * item list from IntentHelper; when the list is missing or empty, onResume starts a loader that
 * fills the static orderItems and rebuilds the screen through setMainView. Carrier and method
 * presets are kept in six named slots, stored as one JSON string in shared preferences and shown
 * as menu entries. Every send, whether it fails or succeeds, is added to the shipment history.
 */
package de.cyrilin.mwssales.Shipment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Reports.ReportConfig;
import de.cyrilin.mwssales.Amazon.Reports.backend.MarketplaceWebService;
import de.cyrilin.mwssales.Amazon.Reports.helper.FeedXMLBuilder;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.History.DialogHistory;
import de.cyrilin.mwssales.Common.History.HistoryInstance;
import de.cyrilin.mwssales.Common.History.HistoryModel;
import de.cyrilin.mwssales.Common.IntentHelper;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.Order.OrderListDetailFragment;
import de.cyrilin.mwssales.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OrderShipmentActivity extends SherlockActivity {

    /**
     * Static, so LoadOrderItems writes it from its background thread and the activity reads it in
     * setMainView, in the send handler and in the item detail dialog.
     */
    public static List<OrderItem> orderItems = null;
    /**
     * Holds one row per order item; setItemDetailView reads rows back by list position.
     */
    private SimpleDetailAdaper mAdapter = null;
    /**
     * This field and the two below are set from the footer in setMainView and stay null until
     * then; onActivityResult checks for that before writing to them.
     */
    private EditText trackingNumber = null;
    private EditText carrierText = null;
    private EditText shippmentmethodText = null;

    /**
     * Kept so that a new send can cancel one that is still running.
     */
    private SendFeedReport sendReportAsync = null;
    private LoadOrderItems itemsInternetLoader = null;
    private Order order = null;
    /**
     * Quantity field of the most recently opened item detail dialog; that dialog's Set button
     * reads it.
     */
    private EditText toship = null;
    /**
     * Set when a carrier is picked from the list or when isCarrierCode finds the typed name in
     * carrier_list; it is passed to the feed builder that takes a carrier code.
     */
    private String carrierCode = null;
    /**
     * Sum of the quantities still to ship, computed in setMainView; a value of zero disables the
     * Send button.
     */
    private int totalToShip = 0;
    /**
     * Lazily loaded presets that map a slot name to a map with "name" and "method" keys. Gson
     * parses the JSON into a raw HashMap, so the nested values come back as LinkedTreeMap.
     */
    private HashMap<String, LinkedTreeMap> memory = null;

    private static final String PREF_MEMORY_NAME = "SHIPPING_MEMORY";
    /**
     * A slot's index here is also its menu item id (0 to 5), which keeps those ids below the MENU_
     * constants 401 to 405.
     */
    private static final String [] memory_slot_items = new String[] { "Slot 1", "Slot 2", "Slot 3", "Slot 4", "Slot 5", "Slot 6" };
    private static final int MENU_SAVE = 401;
    private static final int MENU_DELETE = 402;
    private static final int MENU_DELETE_SLOT = 403;
    private static final int MENU_HISTORY = 404;
    private static final int MENU_HISTORY_CLEAN = 405;

    /**
     * Reads and parses the preferences only while memory is null, which happens once per activity
     * and again after MENU_DELETE resets it. When no JSON is stored, the result is an empty map,
     * so callers never get null.
     */
    private HashMap<String, LinkedTreeMap> getMemory(){
        if (memory == null) {
            SharedPreferences pref = MWSSalesApplication.getSharedInstance().getPreferences();
            Gson gson = new Gson();
            String json = pref.getString(PREF_MEMORY_NAME, null);
            if (json == null){
                memory = new HashMap<>();
            } else {
                memory = gson.fromJson(json, HashMap.class);
            }
        }
        return memory;
    }

    /**
     * Deletes only the stored JSON; the caller also sets memory to null so the next getMemory
     * starts with an empty map.
     */
    private void removeMemory(){
        SharedPreferences pref = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.remove(PREF_MEMORY_NAME);
        prefsEditor.commit();
    }

    /**
     * Writes the whole map back as a single JSON string, and commit writes it synchronously. Every
     * caller calls getMemory first, so memory is not null here.
     */
    private void saveMemory(){
        SharedPreferences pref = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor prefsEditor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(memory);
        prefsEditor.putString(PREF_MEMORY_NAME, json);
        prefsEditor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init
        toship = null;
        // Clears the form and carrier references before setMainView builds new ones.
        trackingNumber = null;
        carrierText = null;
        carrierCode = null;

        order = (Order) IntentHelper.getObjectForKey(OrderListDetailFragment.EXTRA_ORDER);
        // Without a list onResume loads the items; setMainView sums what is left to ship.
        orderItems =  (List) IntentHelper.getObjectForKey(OrderListDetailFragment.EXTRA_ITEMS_LIST);
        setTitle(getString(R.string.text_send_order));
        // Builds the screen right away. When the items have not arrived yet, the list is empty and
        // Send is disabled until the loader calls setMainView again.
        setMainView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when no items are present. Any earlier loader is cancelled first so that only
        // one task writes the shared list.
        if(orderItems == null || orderItems.size() == 0){
            if(itemsInternetLoader != null && !itemsInternetLoader.isCancelled()){
                itemsInternetLoader.cancel(true);
            }

            // onPostExecute runs on the UI thread. An error message opens a dialog; otherwise the
            // screen is rebuilt from the newly loaded list.
            itemsInternetLoader = new LoadOrderItems(OrderShipmentActivity.this) {
                @Override
                protected void onPostExecute(String errorMessage) {
                    try {
                        if(errorMessage != null){
                            showInfoDialog(errorMessage);
                        } else {
                            setMainView();
                        }
                    } catch ( Exception e ) {
                        Log.e("OrderShipmentActivity", "" + e.getMessage());
                    }
                }
            };
            // Without an order the loader is created but never started, so the list stays empty.
            if(order != null){
                itemsInternetLoader.execute(new String[]{order.getAmazonOrderId()});
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation, and the shared listener finishes the activity only on the
        // positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderShipmentActivity.this);
        builder.setMessage(getString(R.string.dialog_finish_ship_and_confirm)).setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.text_true), dialogStopProcessingListener)
                .setNegativeButton(getString(R.string.text_false), dialogStopProcessingListener).show();
    }

    /**
     * The negative button falls through the switch, so the dialog closes and the activity stays
     * open.
     */
    private DialogInterface.OnClickListener dialogStopProcessingListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the ZXing request code are handled; all other results are ignored.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //handle scan result
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            //check we have a valid result
            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                String scanFormat = scanningResult.getFormatName();

                // A cancelled scan gives null contents. The data is used only when both contents
                // and format are present; otherwise control reaches the "No scan data" toast
                // below.
                if(scanContent != null && scanFormat != null){

                    if(trackingNumber != null){
                        trackingNumber.setText(scanContent);
                    }

                    if(carrierText != null){
                        // use scan to identify / select carrier
                        if(scanFormat.equalsIgnoreCase("ITF")){
                            carrierText.setText("DHL");
                        }
                    }

                    if(trackingNumber != null && carrierText != null){
                        CharSequence text = "Number: " + scanContent + " - Format: " + scanFormat;
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    // Returning here skips the failure toast.
                    return;
                }

            }

            CharSequence text = "No scan data received!";
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built from scratch on each call. invalidateOptionsMenu after a slot change
        // brings it here again, so only stored slots are listed.
        menu.clear();
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history));
        menu.add(Menu.NONE, MENU_HISTORY_CLEAN, Menu.NONE,  MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_history_clean));
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_delete_slot_all));
        menu.add(Menu.NONE, MENU_DELETE_SLOT, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_delete_slot));
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_save_slot));
        // idx follows the position in memory_slot_items even for slots that are skipped. For
        // example, when only "Slot 3" is stored, the menu gets a single slot entry with id 2.
        int idx = 0;
        for(String item: memory_slot_items){
            if(getMemory().containsKey(item)){
                try {
                    menu.add(Menu.NONE, idx, Menu.NONE, item);
                } catch ( Exception e ) {
                    Log.e("OrderShipmentActivity", "" + e.getMessage());
                }
            }
            idx ++;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids below the slot count are presets, and the id maps back to the slot name. A missing
        // slot or key throws, which is logged; the item still counts as handled.
        if(item.getItemId() < memory_slot_items.length){
            try {
                String name = memory_slot_items[item.getItemId()];
                LinkedTreeMap<String, String> preset = getMemory().get(name);
                carrierText.setText(preset.get("name").toString());
                shippmentmethodText.setText(preset.get("method").toString());
            } catch (Exception e) {
                Log.e("OrderShipmentActivity", "" + e.getMessage());
            }
            return true;
        }

        switch (item.getItemId()) {
            case MENU_SAVE:
                // Shows all six slots. The chosen slot is overwritten with the current carrier and
                // method text and saved right away.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderShipmentActivity.this);
                builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_carrier_values));

                ListView modeList = new ListView(OrderShipmentActivity.this);
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(OrderShipmentActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, memory_slot_items);
                modeList.setAdapter(modeAdapter);

                builder.setView(modeList);
                // The dialog is created before the click listener is attached so that the listener
                // can dismiss it.
                final Dialog dialogSave = builder.create();
                modeList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view,
                                            int position, long id) {
                        String selectedItem = (String) listView.getItemAtPosition(position);
                        try {
                            LinkedTreeMap<String, String> preset = new LinkedTreeMap<String, String>();

                            preset.put("name", carrierText.getText().toString());
                            preset.put("method", shippmentmethodText.getText().toString());
                            getMemory().put(selectedItem, preset);
                            saveMemory();
                            // Rebuilds the menu so the newly stored slot shows up.
                            invalidateOptionsMenu();
                        } catch (Exception e) {
                            Log.e("OrderShipmentActivity", "" + e.getMessage());
                        }
                        dialogSave.dismiss();
                    }
                });
                dialogSave.show();
                return true;
            case MENU_DELETE:
                // Removes every slot from storage and from the cache.
                removeMemory();
                memory = null;
                invalidateOptionsMenu();
                return true;
                
            // Removing a slot that was never stored leaves the map as it was, but the map is still
            // saved and the menu rebuilt.
            case MENU_DELETE_SLOT:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderShipmentActivity.this);
                builder1.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_carrier_values));

                ListView modeList1 = new ListView(OrderShipmentActivity.this);
                ArrayAdapter<String> modeAdapter1 = new ArrayAdapter<String>(OrderShipmentActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, memory_slot_items);
                modeList1.setAdapter(modeAdapter1);

                builder1.setView(modeList1);
                final Dialog dialogDeleteSlot = builder1.create();
                modeList1.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view,
                                            int position, long id) {
                        String selectedItem = (String) listView.getItemAtPosition(position);
                        try {
                            getMemory().remove(selectedItem);
                            saveMemory();
                            invalidateOptionsMenu();
                        } catch (Exception e) {
                            Log.e("OrderShipmentActivity", "" + e.getMessage());
                        }
                        dialogDeleteSlot.dismiss();
                    }
                });
                dialogDeleteSlot.show();
                return true;
                
            case MENU_HISTORY:
                // When no history exists yet, getHistory's result is null and nothing is shown.
                List<HistoryModel> historyList = HistoryInstance.getInstance().getHistory(HistoryInstance.SHIPPMENT_HISTORY);
                if(historyList != null){
                    DialogHistory history = new DialogHistory(historyList, getString(R.string.text_history), OrderShipmentActivity.this);
                    history.showDialog();
                    invalidateOptionsMenu();
                }

                return true;

            case MENU_HISTORY_CLEAN:
                // Clears the history by saving an empty list in its place.
                HistoryInstance.getInstance().saveHistory(HistoryInstance.SHIPPMENT_HISTORY, new ArrayList<HistoryModel>());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Replaces the content view on every call: it fills a new adapter from orderItems, resets each
     * item's quantity to ship, and attaches the carrier form as a list footer with its buttons. It
     * is called from onCreate and again after the loader finishes.
     */
    private void setMainView(){
        setContentView(R.layout.shipping_layout);
        final ListView listView = (ListView) findViewById(R.id.listItems);
        if(listView != null){
            mAdapter = new SimpleDetailAdaper(this);
            mAdapter.setShipmentInformations(true);
            // mAdapter was just created, so this check always passes.
            if(mAdapter != null){
                listView.setAdapter(mAdapter);
                listView.setSelector(R.drawable.common_gradient_selector);
                // The remaining quantity is ordered minus shipped; for example, 3 ordered and 1
                // shipped gives 2 still to ship. Before the items are loaded nothing is left.
                totalToShip = 0;
                if(orderItems != null){
                    for(OrderItem item : orderItems){
                        // Set default quantity
                        item.setToShip(item.getQuantityOrdered() - item.getQuantityShipped());
                        totalToShip += item.getToShip();
                        mAdapter.addObject(item);
                    }
                }
            }

            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setItemDetailView(position);
                }
            });
        }

        LayoutInflater mInflater = (LayoutInflater) OrderShipmentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = mInflater.inflate(R.layout.shipping_carrier_layout, null, false);

        if(footerView != null){
            trackingNumber = (EditText) footerView.findViewById(R.id.tracking_nummer);
            trackingNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Scrolls the list so the row before the last item stays visible above the
                        // form; for example, with 5 items it selects position 3.
                        int fixPos = mAdapter.getCount() - 2;
                        listView.setSelection(fixPos);
                    }
                }
            });
            carrierText = (EditText) footerView.findViewById(R.id.carrier_name);
            shippmentmethodText = (EditText) footerView.findViewById(R.id.shipping_method);

            Button cancelButton = (Button) footerView.findViewById(R.id.cancel_message);

            if(cancelButton != null){
                cancelButton.setOnClickListener(new OnClickListener(){
                    public void onClick(View v){
                        finish();
                    }
                });
            }

            Button sendButton = (Button) footerView.findViewById(R.id.send_message);

            if(sendButton != null){
                sendButton.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        try {
                            // Recalculate number
                            int totalToShip = 0;
                            for(OrderItem item : orderItems){
                                totalToShip +=  item.getQuantityOrdered() - item.getQuantityShipped();
                            }

                            if(totalToShip == 0){
                                showInfoDialog(getString(R.string.text_nothing_to_ship));
                            } else {
                                MarketplaceWebService service = ReportConfig.getClient();
                                // When no client is configured, the click does nothing.
                                if(service != null){
                                    String merchantId = ReportConfig.activeAccount.getSellerid();
                                    String myAmazonOrderId = order.getAmazonOrderId();
                                    // The fulfillment date is passed as null to both feed
                                    // builders.
                                    String myFulfillmentDate = null;
                                    String myShippmentmethod = shippmentmethodText.getText().toString();
                                    String myTrackingNumber = trackingNumber.getText().toString();
                                    String myCarrierText = carrierText.getText().toString();

                                    // Check inputs
                                    if(myAmazonOrderId != null && myAmazonOrderId.length() > 0 && myCarrierText != null && myCarrierText.length() > 0){
                                        // Builds the item part of the feed from orderItems. A null
                                        // result shows the inventory quantity prompt.
                                        String itemXML = FeedXMLBuilder.buildShipmentItem(orderItems);
                                        if(itemXML != null){
                                            String xml;
                                            // When the typed carrier exactly matches an entry in
                                            // carrier_list, the carrier-code builder gets
                                            // carrierCode; otherwise the free-text carrier name is
                                            // sent.
                                            if(isCarrierCode()){
                                                xml = FeedXMLBuilder.getOneCompleteOrderShipmentXMLWithCarriercode(myAmazonOrderId, myFulfillmentDate, carrierCode, myShippmentmethod, myTrackingNumber, merchantId, itemXML);
                                            } else {
                                                xml = FeedXMLBuilder.getOneCompleteOrderShipmentXMLWithCarriername(myAmazonOrderId, myFulfillmentDate, myCarrierText, myShippmentmethod, myTrackingNumber, merchantId, itemXML);
                                            }

                                            if(xml != null){
                                                // Cancels a send that may still be running before
                                                // starting a new one.
                                                if(sendReportAsync != null && !sendReportAsync.isCancelled()){
                                                    sendReportAsync.cancel(true);
                                                }
                                                // onPostExecute runs on the UI thread and uses the
                                                // values captured when Send was pressed. Both
                                                // branches add an entry to the shipment history;
                                                // only the error branch also shows a dialog.
                                                sendReportAsync = new SendFeedReport(OrderShipmentActivity.this) {
                                                    @Override
                                                    protected void onPostExecute(String errorMessage) {
                                                        try {
                                                            if(errorMessage != null){
                                                                showInfoDialog(errorMessage);

                                                                // Save to history
                                                                List<HistoryModel> historyList = HistoryInstance.getInstance().getHistory(HistoryInstance.SHIPPMENT_HISTORY);
                                                                String error = "AmazonID: " + myAmazonOrderId + " Error: " + errorMessage;
                                                                historyList.add(new HistoryModel(myAmazonOrderId, error));
                                                                HistoryInstance.getInstance().saveHistory(HistoryInstance.SHIPPMENT_HISTORY, historyList);
                                                            } else {

                                                                // Save to history
                                                                List<HistoryModel> historyList = HistoryInstance.getInstance().getHistory(HistoryInstance.SHIPPMENT_HISTORY);
                                                                String content = buildHistoryContent(myAmazonOrderId, myCarrierText, myTrackingNumber, myShippmentmethod);
                                                                historyList.add(new HistoryModel(myAmazonOrderId, content));
                                                                HistoryInstance.getInstance().saveHistory(HistoryInstance.SHIPPMENT_HISTORY, historyList);

                                                                // After a success only the tracking number is
                                                                // cleared, so the carrier and method stay filled in
                                                                // for the next shipment.
                                                                trackingNumber.setText("");
                                                                Toast toast = Toast.makeText(OrderShipmentActivity.this, getString(R.string.text_confirmed), Toast.LENGTH_SHORT);
                                                                toast.show();
                                                            }
                                                        } catch ( Exception e ) {
                                                            Log.e("OrderShipmentActivity", "" + e.getMessage());
                                                        }
                                                    }
                                                };
                                                sendReportAsync.execute(new String[]{xml});
                                            }
                                        } else {
                                            showInfoDialog(getString(R.string.text_inventory_quantity) + " ?");
                                        }

                                    } else {
                                        showInfoDialog(getString(R.string.text_carrier_name) + " ?");
                                    }
                                }
                            }
                        } catch ( Exception e ) {
                            Log.e("OrderShipmentActivity", "" + e.getMessage());
                        }
                    }
                });
            }

            try {
                // Send is disabled when nothing is left to ship or when the order status is
                // "pending", compared without regard to case. Any exception here, such as one from
                // a null order, is swallowed and leaves the button as the layout defines it.
                if(totalToShip == 0 || (order.getOrderStatus().toString().equalsIgnoreCase("pending"))){
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            } catch (Exception e) {
                // no op
            }

            ImageButton imageButton = (ImageButton) footerView.findViewById(R.id.scan_tracking_barcode);
            if(imageButton != null) {
                imageButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v){
                        // Starts the ZXing scanner; its result comes back through
                        // onActivityResult.
                        IntentIntegrator scanIntegrator = new IntentIntegrator(OrderShipmentActivity.this);
                        scanIntegrator.initiateScan();
                    }
                });
            }

            ImageButton imageButton1 = (ImageButton) footerView.findViewById(R.id.list_carrier_button);
            if(imageButton1 != null) {
                imageButton1.setOnClickListener(new OnClickListener() {
                    public void onClick(View v){
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderShipmentActivity.this);
                        builder.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_carrier_values));

                        // Sorts a copy of carrier_list for display. A pick sets both the carrier
                        // text and carrierCode.
                        String[] items = getResources().getStringArray(R.array.carrier_list);
                        Arrays.sort(items);
                        ListView modeList = new ListView(OrderShipmentActivity.this);
                        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(OrderShipmentActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, items);
                        modeList.setAdapter(modeAdapter);

                        builder.setView(modeList);
                        final Dialog dialog = builder.create();
                        modeList.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> listView, View view,
                                                    int position, long id) {
                                String selectedItem = (String) listView.getItemAtPosition(position);
                                carrierText.setText(selectedItem);
                                carrierCode = selectedItem;
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }

            // The form is added as a footer so it scrolls together with the item rows.
            listView.addFooterView(footerView);
            listView.setSelection(0);

        }
    }


    /**
     * Starts with the buyer name and appends each labelled part only when the value is longer than
     * one character; for example, a tracking number "7" is left out. An exception on the buyer
     * step keeps the "Unkown" fallback, while a later one returns the text built so far.
     */
    private String buildHistoryContent(String amazonid, String carrier, String tracking, String type){
        String content = "Unkown";
        try {
            content = getString(R.string.order_detail_buyer) + ": " + order.getBuyerName();
            if(amazonid != null && amazonid.length() > 1) {
                content += " " + getString(R.string.order_detail_amazonid) + ": " + amazonid;
            }
            if(carrier != null && carrier.length() > 1) {
                content += " " + getString(R.string.text_carrier) + ": " + carrier;
            }
            if(tracking != null && tracking.length() > 1) {
                content += " " + getString(R.string.text_carrier_tracking_nummer) + ": " + tracking;
            }
            if(type != null && type.length() > 1) {
                content += " " + getString(R.string.text_carrier_shipping_method) + ": " + type;
            }
        } catch ( Exception e ) {
            Log.e("OrderShipmentActivity: ", "" + e.getMessage());
        }
        return content;
    }

    /**
     * Shows a message with a single OK button that closes the dialog.
     */
    private void showInfoDialog(String message){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderShipmentActivity.this);
        builder1.setMessage(message);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Trims the carrier text and compares it, case-sensitively and exactly, with each entry in
     * carrier_list. A match also stores that entry in carrierCode. Empty text, or text with no
     * match, returns false and leaves carrierCode unchanged.
     */
    private Boolean isCarrierCode(){
        if(carrierText.getText() != null){
            String carrier = carrierText.getText().toString();
            if(carrier == null || carrier.length() == 0){
                return false;
            }

            String [] items = getResources().getStringArray(R.array.carrier_list);
            carrier = carrier.trim();
            for(int i=0;i<items.length;i++){
                String code = items[i];
                if(carrier.equals(code)){
                    carrierCode = code;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Opens a dialog with one item's details and an editable quantity. Set accepts the number only
     * when it is at most ordered minus shipped; for example, with 3 ordered and 1 shipped, 2 is
     * accepted and 3 is ignored. Text that is not a number throws and is logged, and the dialog
     * closes in every case.
     */
    private void setItemDetailView(int itemPos){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.shipping_item_detail_layout);
        dialog.setTitle(getString(R.string.titel_order_detail_item_details));
        SimpleDetailAdaper.Detail det = mAdapter.getItem(itemPos);
        // The row's object is cast before the null check below, so item is null whenever det.obj
        // is.
        final OrderItem item = (OrderItem) det.obj;

        if(det.obj != null){
            OrderDisplayHelper displayHelper = new OrderDisplayHelper();
            TextView titel = (TextView) dialog.findViewById(R.id.titel);
            if(titel != null) {
                titel.setText(item.getTitle());
            }

            TextView asin = (TextView) dialog.findViewById(R.id.asin);
            if(asin != null) {
                asin.setText(displayHelper.getSafeString(item, "getASIN", ""));
            }

            TextView sku = (TextView) dialog.findViewById(R.id.sku);
            if(sku != null) {
                sku.setText(displayHelper.getSafeString(item, "getSellerSKU", ""));
            }

            TextView price = (TextView) dialog.findViewById(R.id.price);
            if(price != null) {
                price.setText(displayHelper.getPrice(item.getItemPrice(), MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value)));
            }

            TextView shippingprice = (TextView) dialog.findViewById(R.id.shippingprice);
            if(shippingprice != null) {
                shippingprice.setText(CurrencyHelper.getPrice(item.getShippingPrice()));
            }

            TextView quantityOrdered = (TextView) dialog.findViewById(R.id.quantity_ordered);
            if(quantityOrdered != null) {
                quantityOrdered.setText(item.getQuantityOrdered() + "");
            }

            TextView quantityshipped = (TextView) dialog.findViewById(R.id.quantity_shipped);
            if(quantityshipped != null) {
                quantityshipped.setText(item.getQuantityShipped() + "");
            }

            // The shared toship field now points at this dialog's field, which the Set handler
            // reads.
            toship = (EditText) dialog.findViewById(R.id.quantity_to_send);
            if(toship != null) {
                toship.setText(item.getToShip() + "");
            }
        }

        Button dialogButton = (Button) dialog.findViewById(R.id.button_set);
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item != null && toship != null && toship.getText() != null){
                    String number = toship.getText().toString();
                   try {
                       Integer myNumber = Integer.valueOf(number);
                       Integer maxToShip = item.getQuantityOrdered() - item.getQuantityShipped();
                       if(myNumber <= maxToShip){
                           item.setToShip(Integer.valueOf(number));
                           // Refills the adapter from the whole list instead of updating a single
                           // row, then refreshes the display.
                           mAdapter.clear();
                           for(OrderItem item : orderItems){
                               mAdapter.addObject(item);
                           }
                           mAdapter.notifyDataSetChanged();
                       }
                   } catch ( Exception e ) {
                       Log.e("OrderShipmentActivity", "" + e.getMessage());
                   }
                }

                dialog.dismiss();
            }
        });

        Button dialogButton1 = (Button) dialog.findViewById(R.id.cancel_message);
        dialogButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A static nested task, so it holds only the context it is given and not an implicit activity
     * reference. It loads the items for the order id in params[0] into the static orderItems. A
     * failure is logged and the list keeps its previous value.
     */
    private static class LoadOrderItems extends AsyncTask<String, Void, String> {

        private ProgressDialog processDialog = null;
        private Boolean running = true;
        private Context context;

        public LoadOrderItems (Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            String titel = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_order_items_loading);
            processDialog = new ProgressDialog(context);
            processDialog.setTitle(titel);
            processDialog.setMessage(context.getString(R.string.text_processing));
            // Back does not dismiss the progress dialog; its Cancel button cancels the task, and
            // AsyncTask then calls onCancelled instead of onPostExecute.
            processDialog.setCancelable(false);
            processDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling with true also interrupts the background thread while a load is
                    // running.
                    cancel(true);
                    dialog.dismiss();
                }
            });
            processDialog.show();
        }

        @Override
        protected void onCancelled(){
            running = false;
        }

        @Override
        protected String doInBackground(String... params) {
            String errorMessage = null;
            // Only the first parameter is used; a null id skips loading.
            String amazonorderid = params[0];
            if(amazonorderid != null){
                try{
                    OrderItemLoaderHelper orderHelper = new OrderItemLoaderHelper();
                    // Replaces the shared list with the loaded result, which setMainView reads
                    // once onPostExecute runs.
                    OrderShipmentActivity.orderItems = orderHelper.loadOrderItems(amazonorderid);
                } catch ( Exception e ) {
                    Log.e("OrderShipmentActivity", "" + e.getMessage());
                }
            }

            // Closes the progress dialog before the result is delivered.
            if(processDialog != null){
                processDialog.dismiss();
            }

            return errorMessage;
        }
    }

    /**
     * Sends params[0] as an order fulfillment feed. It returns an error message when sendFeedXML
     * reports false or throws.
     */
    private static class SendFeedReport extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and closed at the end of doInBackground.
         */
        private ProgressDialog processDialog = null;
        private Boolean running = true;
        private Context context;

        public SendFeedReport (Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            String titel = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_sending_shipment);
            // The dialog uses the activity passed to the constructor, which must still be showing
            // when the task starts.
            processDialog = new ProgressDialog(context);
            processDialog.setTitle(titel);
            processDialog.setMessage(context.getString(R.string.text_sending));
            processDialog.setCancelable(false);
            // The Cancel button cancels the upload, so the activity's onPostExecute, along with
            // its history entry, is skipped.
            processDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    dialog.dismiss();
                }
            });
            processDialog.show();
        }

        @Override
        protected void onCancelled(){
            running = false;
        }

        @Override
        protected String doInBackground(String... params) {
            String errorMessage = null;
            // Only params[0] is read; a null XML sends nothing and returns null, which the
            // activity treats as a success.
            String xml = params[0];
            if(xml != null){
                    ReportHelper helper = new ReportHelper();
                    // Amazon MWS feed type for order fulfillment data.
                    String type = "_POST_ORDER_FULFILLMENT_DATA_";
                    try{
                        // A false result and a thrown exception both produce the same shipment
                        // feed error message.
                        if(!helper.sendFeedXML(xml, type)){
                            errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_shipment);
                        }
                    } catch ( Exception e ) {
                        Log.e("OrderShipmentActivity", "" + e.getMessage());
                        errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_shipment);
                    }
            }

            // The progress dialog is closed whether the send worked or not.
            if(processDialog != null){
                processDialog.dismiss();
            }

            return errorMessage;
        }
    }
}
