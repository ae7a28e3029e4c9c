/*
 * Stores Amazon order model objects in a local SQLite database and rebuilds them from it, through
 * one shared instance set up by initializeInstance. An order row points by id to rows in the
 * addresses, money and PaymentExecutionDetailItem tables, and an order item row points to money
 * and InvoiceData rows, with -1 marking a missing link. The create methods insert these linked
 * rows before their owner so the new ids can be stored in it. Readers turn rows back into objects
 * by column position and load each linked row with its own query. Callers wrap their work in
 * openDatabase and closeDatabase, which share a counter: the connection opens on the first call
 * and closes when the count returns to zero. The sort direction of the order list is kept in
 * shared preferences.
 */
package de.cyrilin.mwssales.Database.Orders;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.cyrilin.mwssales.Amazon.Orders.model.Address;
import de.cyrilin.mwssales.Amazon.Orders.model.FulfillmentChannelEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.InvoiceData;
import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.PaymentExecutionDetailItem;
import de.cyrilin.mwssales.Amazon.Orders.model.PaymentExecutionDetailItemList;
import de.cyrilin.mwssales.Amazon.Orders.model.PaymentMethodEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.PromotionIdList;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OrdersDataSource {

    /**
     * The single instance that getInstance hands out; initializeInstance creates it once and never
     * replaces it.
     */
    private static OrdersDataSource instance;
    /**
     * Helper that openDatabase asks for a writable connection. It is set together with instance,
     * so a later initializeInstance call with another helper has no effect.
     */
    private static OrdersSQLLiteHelper dbHelper;

    /**
     * Key under which setSorting stores the purchase-date direction in the application's shared
     * preferences.
     */
    public static final String ORDER_DEFAULT_SORTING_FLAG = "OrderSortingFlag";

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The connection opens only when
     * the count goes from 0 to 1 and closes only when it goes from 1 to 0. For example, open,
     * open, close leaves the connection open with a count of 1.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Connection used by every query and write in this class. Only openDatabase sets it, so a data
     * method called before the first openDatabase finds it null.
     */
    private SQLiteDatabase database;
    /**
     * Last value that setSorting or getSorting handled. getSorting reloads it from preferences on
     * every call, so the stored preference is the value that counts.
     */
    private static Boolean sortingFlag = true;

    /**
     * Columns of the orders table in their stored order. cursorToOrder reads by position, and the
     * queries here use both this array and Select *, so the order must match the table's own
     * column order: 10 is shippingAddressID, 11 orderTotalID and 14 paymentExecutionDetailID.
     */
    public String[] allOrderColumns = { "_id", "amazonOrderId", "sellerOrderId", "purchaseDate", "lastUpdateDate",
            "orderStatus", "fulfillmentChannel", "salesChannel", "orderChannel", "shipServiceLevel", "shippingAddressID", "orderTotalID",
            "numberOfItemsShipped", "numberOfItemsUnshipped", "paymentExecutionDetailID", "paymentMethod", "marketplaceID", "buyerEmail",
            "buyerName", "shipmentServiceLevelCategory", "shippedByAmazonTFM", "tfmShipmentStatus", "cbaDisplayableShippingLabel", "orderType",
            "earliestShipDate", "latestShipDate", "earliestDeliveryDate", "latestDeliveryDate" };

    /**
     * Positions 0 to 11, as cursorToAddress reads them.
     */
    public String[] allAddressesColumns = { "_id", "name", "addressLine1", "addressLine2", "addressLine3", "city", "county", "district", "stateOrRegion",
            "postalCode", "countryCode", "phone" };

    /**
     * parentID at position 1 is written but cursorToMoney does not read it back.
     */
    public String[] allMoneyColumns = { "_id", "parentID", "currencyCode", "amount" };

    /**
     * cursorToPaymentExecutionDetailItem reads these by position. parentID holds the id of the
     * item written just before in the same order, or 0 for the first item.
     */
    public String[] allPaymentExecutionDetailItemColumns = { "_id", "parentID", "moneyID", "paymentMethod" };

    /**
     * cursorToOrderItem reads these by position. The columns ending in ID, plus promotionDiscount
     * and codFeeDiscount, hold money or invoice row ids, or -1 when the value is absent.
     */
    public String[] allOrderItemColumns = { "_id", "amazonOrderId", "asin", "sellerSKU", "orderItemId", "title", "quantityOrdered", "quantityShipped", "itemPriceID", "shippingPriceID", 
    		"giftWrapPriceID", "itemTaxID", "shippingTaxID", "giftWrapTaxID", "shippingDiscountID", "promotionDiscount", "promotionIds", "codFeeID", 
    		"codFeeDiscount", "giftMessageText", "giftWrapLevel", "invoiceDataID", "conditionNote", "conditionId", "conditionSubtypeId", "scheduledDeliveryStartDate", "scheduledDeliveryEndDate" };

    /**
     * cursorToInvoiceData reads these by position, 0 to 4.
     */
    public String[] allInvoiceDataColumns = { "_id", "invoiceRequirement", "buyerSelectedInvoiceCategory", "invoiceTitle", "invoiceInformation" };


    /**
     * Only the first call creates the instance and keeps its helper. The method is synchronized so
     * two threads cannot both see null and each create an instance.
     */
    public static synchronized void initializeInstance( OrdersSQLLiteHelper helper ) {
        if ( instance == null ) {
            instance = new OrdersDataSource();
            dbHelper = helper;
        }
    }


    /**
     * Throws IllegalStateException until initializeInstance has run. It does not open the
     * database, so callers still need openDatabase before any data method.
     */
    public static synchronized OrdersDataSource getInstance() {

        if ( instance == null ) {
            throw new IllegalStateException( OrdersDataSource.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first." );
        }

        return instance;
    }


    /**
     * Writes the flag with commit, which writes synchronously, and then updates the static copy.
     * Through getSortingFlag, true means newest purchase date first.
     */
    public static void setSorting ( Boolean _value ) {
        SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( ORDER_DEFAULT_SORTING_FLAG, _value );
        editor.commit();

        sortingFlag = _value;
    }

    /**
     * Defaults to true, meaning descending, when nothing has been saved yet.
     */
    public static Boolean getSorting () {
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        sortingFlag = prefs.getBoolean( ORDER_DEFAULT_SORTING_FLAG, true );
        return sortingFlag;
    }


    /**
     * true becomes "DESC" and false "ASC"; getAllOrdersCursor appends the result directly to its
     * ORDER BY clause. A null argument throws NullPointerException on unboxing.
     */
    public static String getSortingFlag ( Boolean _value ) {
        return _value ? "DESC" : "ASC";
    }


    /**
     * Returns the field as it stands, without opening or counting. After the last closeDatabase it
     * is the closed connection.
     */
    public SQLiteDatabase getDatabase () {
        return database;
    }

    /**
     * Synchronized together with closeDatabase so the count and the connection change as one step.
     * Each call must be paired with one closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if ( mOpenCounter.incrementAndGet() == 1 ) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Only the call that brings the count back to zero closes the connection; earlier calls just
     * decrement it.
     */
    public synchronized void closeDatabase() {
        if ( mOpenCounter.decrementAndGet() == 0 ) {
            database.close();
        }
    }


    /**
     * Starts at the row with the given id and goes on to the row whose parentID is the id of the
     * row before, as createOrder links them. It stops when a lookup finds no row or reaches -1.
     * Rows come back in the order visited, starting with the given id.
     */
    public List<PaymentExecutionDetailItem> loadPaymentExecutionDetailItemIntoList ( long _id ) {

        List<PaymentExecutionDetailItem> paymentList = new ArrayList<>();
        long parent_id = _id;

        // The loop ends only when a lookup returns null, either for the id -1 or for a row that
        // does not exist.
        while( true ) {

            PaymentExecutionDetailItem tempPayment = loadPaymentExecutionDetailItem( parent_id );
            if ( tempPayment == null )
                break;

            paymentList.add( tempPayment );

            // Follows the link forward by finding the row whose parentID is this item's id; a -1
            // result makes the next load return null. Example: with items 5, 6 and 7 linked in
            // that order, starting at 5 loads 5, 6 and 7, then gets -1 and stops.
            parent_id = loadPaymentExecutionDetailItemChildId( tempPayment.getId() );
        }

        return paymentList;
    }

    /**
     * Stores the item's payment as a money row first so its id can go in moneyID. Returns null,
     * and writes no item row, when the item or its payment is null. _parent_id is the link
     * createOrder uses to chain items.
     */
    public PaymentExecutionDetailItem createPaymentExecutionDetailItem ( PaymentExecutionDetailItem _item, long _parent_id )
    {
        if ( _item == null )
            return null;

        // create parent based money item entry
        Money amountMoney = createMoney( _item.getPayment() );
        if ( amountMoney == null )
            return null;
        long MONEY_ID = amountMoney.getId();

        ContentValues values = new ContentValues();
        // Ids are stored as text built by string concatenation, like every other id column in this
        // class.
        values.put("parentID", "" + _parent_id);
        values.put("moneyID", "" + MONEY_ID);
        values.put("paymentMethod", _item.getPaymentMethod() );

        try {
            // insert returns -1 when the row cannot be written, so the query by _id finds nothing
            // and the method returns null. Reading the row back returns the stored values together
            // with their new id.
            long insertId = database.insert( "PaymentExecutionDetailItem", null, values );
            Cursor cursor = database.query( "PaymentExecutionDetailItem", allPaymentExecutionDetailItemColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            PaymentExecutionDetailItem newEntry = cursorToPaymentExecutionDetailItem(cursor);
            cursor.close();

            return newEntry;

        } catch ( Exception e ) {
        }

        // Reached only when the insert or the query threw. The error is dropped, and the caller
        // sees null just as for any other failed write.
        return null;
    }


    /**
     * Builds an item from a row in allPaymentExecutionDetailItemColumns order. Position 2 is
     * looked up in the money table with a second query while this cursor is still open; a missing
     * money row gives a null payment.
     */
    private PaymentExecutionDetailItem cursorToPaymentExecutionDetailItem( Cursor _cursor ) {

        PaymentExecutionDetailItem myPaymentItem = new PaymentExecutionDetailItem();
        myPaymentItem.setId( _cursor.getLong( 0 ) );
        myPaymentItem.setParentId( _cursor.getLong( 1 ) );
        myPaymentItem.setPayment( loadMoney( _cursor.getLong(2) ) );
        myPaymentItem.setPaymentMethod( _cursor.getString(3) );

        return myPaymentItem;
    }


    /**
     * Rewrites the money row in place and keeps its id; parentID is reset to "0", as in
     * createMoney. An unknown id updates no rows and errors are dropped, so nothing signals a
     * failure. _money must be non-null because its fields are read before the try.
     */
    public void updateMoneyWithID ( Money _money, long money_id )
    {
        ContentValues values = new ContentValues();

        values.put("parentID", "0");
        values.put("currencyCode", _money.getCurrencyCode());
        values.put("amount", _money.getAmount());

        String[] args = { "" + money_id };
        try {
            database.update("money", values, "_id= ?", args);

        } catch ( Exception e ) {
        }
    }


    /**
     * Each money value becomes its own row, whether it is an order total, a payment or an item
     * price. The returned copy carries the new id, which callers store as a link. A null argument
     * returns null and writes no row.
     */
    public Money createMoney ( Money _money )
    {
        if ( _money == null )
            return null;

        ContentValues values = new ContentValues();

        // parentID is always "0" here; links run the other way, from the owner's column to this
        // row's id.
        values.put("parentID", "0");
        values.put("currencyCode", _money.getCurrencyCode());
        values.put("amount", _money.getAmount());

        try {

            // Same insert-then-reread pattern as the other create methods: -1 from a failed insert
            // finds no row and returns null.
            long insertId = database.insert( "money", null, values );
            Cursor cursor = database.query( "money", allMoneyColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            Money newMoneyEntry = cursorToMoney(cursor);
            cursor.close();

            return newMoneyEntry;

        } catch ( Exception e ) {
        }

        return null;
    }


    /**
     * Skips position 1 (parentID). The amount is kept as a string on both write and read.
     */
    private Money cursorToMoney ( Cursor cursor )
    {
        Money myMoney = new Money();

        myMoney.setId( cursor.getLong(0) );
        myMoney.setCurrencyCode( cursor.getString(2) );
        myMoney.setAmount( cursor.getString(3) );

        return myMoney;
    }


    /**
     * Overwrites every address column of the given row. Missing parts become "" rather than null.
     * _address must be non-null because its getters are called before the try, and a failure or
     * unknown id goes unreported.
     */
    public void updateOrderAddressWithID ( Address _address, long address_id )
    {
        ContentValues values = new ContentValues();

        values.put("name", getNoEmptyString( _address.getName() ) );
        values.put("addressLine1", getNoEmptyString( _address.getAddressLine1() ) );
        values.put("addressLine2", getNoEmptyString( _address.getAddressLine2() ));
        values.put("addressLine3", getNoEmptyString( _address.getAddressLine3() ));
        values.put("city", getNoEmptyString( _address.getCity() ));
        values.put("county", getNoEmptyString( _address.getCounty() ));
        values.put("district", getNoEmptyString( _address.getDistrict() ));
        values.put("stateOrRegion", getNoEmptyString( _address.getStateOrRegion() ));
        values.put("postalCode", getNoEmptyString( _address.getPostalCode() ));
        values.put("countryCode", getNoEmptyString( _address.getCountryCode() ));
        values.put("phone", getNoEmptyString( _address.getPhone() ));

        String[] args = { "" + address_id };
        try {
            database.update("addresses", values, "_id= ?", args);

        } catch ( Exception e ) {
        }
    }


    /**
     * Returns null without writing when _address is null. Otherwise it returns the stored copy
     * with its new id, or null if the insert or re-read fails.
     */
    public Address createAddress ( Address _address )
    {
        if ( _address == null )
            return null;

        ContentValues values = new ContentValues();

        values.put("name", getNoEmptyString( _address.getName() ) );
        values.put("addressLine1", getNoEmptyString( _address.getAddressLine1() ) );
        values.put("addressLine2", getNoEmptyString( _address.getAddressLine2() ));
        values.put("addressLine3", getNoEmptyString( _address.getAddressLine3() ));
        values.put("city", getNoEmptyString( _address.getCity()) );
        values.put("county", getNoEmptyString( _address.getCounty() ));
        values.put("district", getNoEmptyString( _address.getDistrict() ));
        values.put("stateOrRegion", getNoEmptyString( _address.getStateOrRegion() ));
        values.put("postalCode", getNoEmptyString( _address.getPostalCode() ));
        values.put("countryCode", getNoEmptyString( _address.getCountryCode() ));
        values.put("phone", getNoEmptyString( _address.getPhone() ));

        try {

            long insertId = database.insert( "addresses", null, values );
            Cursor cursor = database.query( "addresses", allAddressesColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            Address newAddressEntry = cursorToAddress(cursor);
            cursor.close();

            return newAddressEntry;

        } catch ( Exception e ) {
        }

        return null;
    }


    /**
     * Positions follow allAddressesColumns.
     */
    private Address cursorToAddress ( Cursor cursor )
    {
        Address myAddress = new Address();
        myAddress.setId( cursor.getLong(0) );
        myAddress.setName( cursor.getString(1) );
        myAddress.setAddressLine1( cursor.getString(2) );
        myAddress.setAddressLine2( cursor.getString(3) );
        myAddress.setAddressLine3( cursor.getString(4) );
        myAddress.setCity( cursor.getString(5) );
        myAddress.setCounty( cursor.getString(6) );
        myAddress.setDistrict( cursor.getString(7) );
        myAddress.setStateOrRegion( cursor.getString(8) );
        myAddress.setPostalCode( cursor.getString(9) );
        myAddress.setCountryCode( cursor.getString(10) );
        myAddress.setPhone( cursor.getString(11) );

        return myAddress;
    }


    /**
     * Updates the orders row with id order_id from _order. Returns the number of rows changed, or
     * -1 when no row has that id or the update throws. A linked address or total is reused in
     * place when the old row points to one, and created when the old row holds -1.
     * paymentExecutionDetailID, paymentMethod and shippedByAmazonTFM are not among the update
     * values, so they keep what createOrder wrote.
     */
    public int updateOrder ( Order _order, long order_id )
    {
        long SHIPPINGADDRESS_ID = -1;
        long ORDERTOTAL_ID = -1;

        // The cursor already sits on its first row, so positions 10 and 11 can be read at once. It
        // stays open until both ids are taken and is closed below.
        Cursor oldOrder = cursorLoadOrderWithID(order_id);

        if ( oldOrder == null || oldOrder.getCount() <= 0 )
            return -1;

        // -1 means the order had no address when it was created, so a new row is made now; if the
        // new order has none either, the column stays -1. The else branch needs a non-null address
        // because updateOrderAddressWithID reads its fields.
        if ( oldOrder.getLong(10) == -1 ) {
            Address _shippingAddress = createAddress( _order.getShippingAddress() );
            if ( _shippingAddress != null )
                SHIPPINGADDRESS_ID = _shippingAddress.getId();

        } else {
            SHIPPINGADDRESS_ID = oldOrder.getLong(10);
            updateOrderAddressWithID ( _order.getShippingAddress(), SHIPPINGADDRESS_ID );
        }

        if ( oldOrder.getLong(11) == -1 ) {
            Money _orderTotal = createMoney(_order.getOrderTotal());
            // createMoney returns null for a null total; the order then stays without one.
            if ( _orderTotal != null )
                ORDERTOTAL_ID = _orderTotal.getId();

        } else {
            // When the new order has no total, the old money row is left unchanged rather than
            // cleared.
            ORDERTOTAL_ID = oldOrder.getLong(11);
            if ( _order.getOrderTotal() != null )
                updateMoneyWithID( _order.getOrderTotal(), ORDERTOTAL_ID );
        }

        oldOrder.close();

        ContentValues values = new ContentValues();

        values.put( "amazonOrderId", getNoEmptyString( _order.getAmazonOrderId() ) );
        values.put( "sellerOrderId", getNoEmptyString( _order.getSellerOrderId() ) );
        // purchaseDate, lastUpdateDate, orderStatus and fulfillmentChannel are read without null
        // checks, so _order must carry all four.
        values.put( "purchaseDate", _order.getPurchaseDate().toString() );
        values.put( "lastUpdateDate", _order.getLastUpdateDate().toString() );
        values.put( "orderStatus", _order.getOrderStatus().toString() );
        values.put( "fulfillmentChannel", _order.getFulfillmentChannel().toString() );
        values.put( "salesChannel", getNoEmptyString( _order.getSalesChannel() ) );
        values.put( "orderChannel", getNoEmptyString( _order.getOrderChannel() ) );
        values.put( "shipServiceLevel", getNoEmptyString( _order.getShipServiceLevel() ) );
        values.put( "shippingAddressID", "" + SHIPPINGADDRESS_ID );
        values.put( "orderTotalID", "" + ORDERTOTAL_ID );
        values.put( "numberOfItemsShipped", "" + _order.getNumberOfItemsShipped() );
        values.put( "numberOfItemsUnshipped", "" + _order.getNumberOfItemsUnshipped() );
        values.put( "marketplaceID", getNoEmptyString( _order.getMarketplaceId() ) );
        values.put( "buyerEmail", getNoEmptyString( _order.getBuyerEmail() ) );
        values.put( "buyerName", getNoEmptyString( _order.getBuyerName() ) );
        values.put( "shipmentServiceLevelCategory", getNoEmptyString( _order.getShipmentServiceLevelCategory() ) );
        values.put( "tfmShipmentStatus", getNoEmptyString( _order.getTFMShipmentStatus() ) );
        values.put( "cbaDisplayableShippingLabel", getNoEmptyString( _order.getCbaDisplayableShippingLabel() ) );
        values.put( "orderType", getNoEmptyString( _order.getOrderType() ) );

        // Missing dates are stored as "" so that the column never holds the text "null".
        if ( _order.getEarliestShipDate() != null )
            values.put( "earliestShipDate", _order.getEarliestShipDate().toString() );
        else
            values.put( "earliestShipDate", "" );

        if ( _order.getLatestShipDate() != null )
            values.put( "latestShipDate", _order.getLatestShipDate().toString() );
        else
            values.put( "latestShipDate", "" );

        if ( _order.getEarliestDeliveryDate() != null )
            values.put( "earliestDeliveryDate", _order.getEarliestDeliveryDate().toString() );
        else
            values.put( "earliestDeliveryDate", "" );

        if ( _order.getLatestDeliveryDate() != null )
            values.put( "latestDeliveryDate", _order.getLatestDeliveryDate().toString() );
        else
            values.put( "latestDeliveryDate", "" );

        String[] args = { "" + order_id };
        try {
            // update returns how many rows matched the bound _id, so 1 on success and 0 if the row
            // vanished after it was read above.
            return database.update("orders", values, "_id= ?", args);

        } catch ( Exception e ) {
        }

        return -1;
    }


    /**
     * Writes a new order and its linked rows, and returns the stored copy or null when the order
     * insert fails or throws. Linked rows written before such a failure stay in their tables. The
     * address and total are inserted first so their ids can go in the order row, each -1 when
     * absent. purchaseDate, lastUpdateDate, orderStatus and fulfillmentChannel must be non-null.
     */
    public Order createOrder ( Order order )
    {
        long PAYMENTEXECUTIONDETAIL_ID = -1;
        long SHIPPINGADDRESS_ID = -1;
        long ORDERTOTAL_ID = -1;
 
        Address _shippingAddress = createAddress( order.getShippingAddress() );
        if ( _shippingAddress != null )
            SHIPPINGADDRESS_ID = _shippingAddress.getId();

        Money _orderTotal = createMoney( order.getOrderTotal() );
        if ( _orderTotal != null )
            ORDERTOTAL_ID = _orderTotal.getId();

        // Payment items form a chain: each item's parentID is the id of the item before it, the
        // first has 0, and only the first item's id goes in the order row. Example: with three
        // items given ids 8, 9 and 10, item 8 gets parent 0, 9 gets 8, 10 gets 9, and
        // paymentExecutionDetailID is 8.
        if ( order.getPaymentExecutionDetail() != null ) {

            List<PaymentExecutionDetailItem> paymentList = order.getPaymentExecutionDetail().getPaymentExecutionDetailItem();
            if (paymentList != null) {

                long parent_id = 0;
                long counter = 0;

                for (PaymentExecutionDetailItem tempPaymentItem : paymentList) {

                    PaymentExecutionDetailItem newPaymentItem = createPaymentExecutionDetailItem(tempPaymentItem, parent_id);
                    // A failed item stops the chain, so later items are not written. When read
                    // back, the chain ends at the last item stored.
                    if (newPaymentItem == null) {
                        break;
                    }

                    // True only on the first pass, because parent_id afterwards holds a new row id
                    // or -1.
                    if (parent_id == 0)
                        PAYMENTEXECUTIONDETAIL_ID = newPaymentItem.getId();

                    // Every item except the last passes its own id on as the next item's parent.
                    if (counter < paymentList.size() - 1) {
                        parent_id = newPaymentItem.getId();

                    } else {
                        parent_id = -1;
                    }

                    counter++;
                }
            }
        }


        ContentValues values = new ContentValues();

        values.put( "amazonOrderId", getNoEmptyString( order.getAmazonOrderId() ) );
        values.put( "sellerOrderId", getNoEmptyString( order.getSellerOrderId() ) );
        values.put( "purchaseDate", order.getPurchaseDate().toString());
        values.put( "lastUpdateDate", order.getLastUpdateDate().toString());
        values.put( "orderStatus", order.getOrderStatus().toString() );
        values.put( "fulfillmentChannel", order.getFulfillmentChannel().toString() );
        values.put( "salesChannel", getNoEmptyString( order.getSalesChannel() ) );
        values.put( "orderChannel", getNoEmptyString( order.getOrderChannel() ) );
        values.put( "shipServiceLevel", getNoEmptyString( order.getShipServiceLevel() ) );
        values.put( "shippingAddressID", "" + SHIPPINGADDRESS_ID );
        values.put( "orderTotalID", "" + ORDERTOTAL_ID );
        values.put( "numberOfItemsShipped", "" + order.getNumberOfItemsShipped() );
        values.put( "numberOfItemsUnshipped", "" + order.getNumberOfItemsUnshipped() );
        values.put( "paymentExecutionDetailID", "" + PAYMENTEXECUTIONDETAIL_ID );

        // The enum is stored as its toString text, or "" when absent. cursorToOrder parses this
        // text with PaymentMethodEnum.fromValue and falls back to null if that throws.
        if ( order.getPaymentMethod() == null )
            values.put( "paymentMethod", "" );
        else
            values.put( "paymentMethod", getNoEmptyString( order.getPaymentMethod().toString() ) );

        values.put( "marketplaceID", getNoEmptyString( order.getMarketplaceId() ) );
        values.put( "buyerEmail", getNoEmptyString( order.getBuyerEmail() ) );
        values.put( "buyerName", getNoEmptyString( order.getBuyerName() ) );
        values.put( "shipmentServiceLevelCategory", getNoEmptyString( order.getShipmentServiceLevelCategory() ) );

        // Stored as "true" or "false", or "" when absent. Boolean.parseBoolean in cursorToOrder
        // reads "" as false, so an absent value comes back false rather than null.
        if ( order.getShippedByAmazonTFM() != null )
             values.put( "shippedByAmazonTFM", Boolean.toString( order.getShippedByAmazonTFM().booleanValue() ) );
        else
            values.put( "shippedByAmazonTFM", "" );

        values.put( "tfmShipmentStatus", getNoEmptyString( order.getTFMShipmentStatus() ) );
        values.put( "cbaDisplayableShippingLabel", getNoEmptyString( order.getCbaDisplayableShippingLabel() ) );
        values.put( "orderType", getNoEmptyString( order.getOrderType() ) );

        if ( order.getEarliestShipDate() != null )
            values.put( "earliestShipDate", order.getEarliestShipDate().toString() );
        else
            values.put( "earliestShipDate", "" );

        if ( order.getLatestShipDate() != null )
            values.put( "latestShipDate", order.getLatestShipDate().toString() );
        else
            values.put( "latestShipDate", "" );

        if ( order.getEarliestDeliveryDate() != null )
            values.put( "earliestDeliveryDate", order.getEarliestDeliveryDate().toString() );
        else
            values.put( "earliestDeliveryDate", "" );

        if ( order.getLatestDeliveryDate() != null )
            values.put( "latestDeliveryDate", order.getLatestDeliveryDate().toString() );
        else
            values.put( "latestDeliveryDate", "" );

        try {

            long insertId = database.insert( "orders", null, values );
            // The row is re-read through cursorToOrder, so the returned order has its address,
            // total and payment chain loaded from the rows just written.
            Cursor cursor = database.query( "orders", allOrderColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            Order newOrderEntry = cursorToOrder(cursor);
            cursor.close();

            return newOrderEntry;

        } catch ( Exception e ) {
        }

        return null;
    }


    /**
     * Builds an Order from the cursor's current row by position, in allOrderColumns order, and
     * loads the address, total and payment chain with further queries. Returns null for a null
     * cursor, or when a read falls outside the cursor's rows and raises
     * CursorIndexOutOfBoundsException, as with a cursor still before its first row. Other
     * exceptions reach the caller.
     */
    public Order cursorToOrder ( Cursor _cursor )
    {
    	try {
    		
	        if ( _cursor != null ) {
	        	
	            Order _newOrder = new Order();
	
	            _newOrder.setId( _cursor.getLong( 0 ) );
	            _newOrder.setAmazonOrderId( _cursor.getString( 1 ) );
	            _newOrder.setSellerOrderId( _cursor.getString( 2 ) );
	            // Dates are parsed by TimeTools from the strings that
	            // XMLGregorianCalendar.toString produced when the order was written.
	            _newOrder.setPurchaseDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 3 ) ) );
	            _newOrder.setLastUpdateDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 4 ) ) );
	            // orderStatus and fulfillmentChannel were stored through the enums' toString.
	            _newOrder.setOrderStatus( OrderStatusEnum.fromValue( _cursor.getString(5) ) );
	            _newOrder.setFulfillmentChannel( FulfillmentChannelEnum.fromValue( _cursor.getString( 6 ) ) );
	            _newOrder.setSalesChannel( _cursor.getString( 7 ) );
	            _newOrder.setOrderChannel( _cursor.getString( 8 ) );
	            _newOrder.setShipServiceLevel( _cursor.getString( 9 ) );
	            _newOrder.setShippingAddress( loadAddress( _cursor.getLong( 10 ) ) );
	            _newOrder.setOrderTotal( loadMoney( _cursor.getLong( 11 ) ) );
	            _newOrder.setNumberOfItemsShipped( _cursor.getInt( 12 ) );
	            _newOrder.setNumberOfItemsUnshipped( _cursor.getInt( 13 ) );
	
	            // For an order without payments the stored -1 makes the chain loader return an
	            // empty list at once, so the order gets null rather than an empty list.
	            List<PaymentExecutionDetailItem> itemList = loadPaymentExecutionDetailItemIntoList( _cursor.getLong(14) );
	            if ( itemList != null && itemList.size() > 0 ) {
	                PaymentExecutionDetailItemList myPaymentExecutionList = new PaymentExecutionDetailItemList();
	                myPaymentExecutionList.setPaymentExecutionDetailItem( itemList );
	                _newOrder.setPaymentExecutionDetail( myPaymentExecutionList );
	            } else
	                _newOrder.setPaymentExecutionDetail( null );
	
	            // Any exception from the enum lookup leaves the payment method null instead of
	            // failing the whole order.
	            try {
	                _newOrder.setPaymentMethod( PaymentMethodEnum.fromValue( _cursor.getString(15) ) );
	            } catch ( Exception e ) {
	                _newOrder.setPaymentMethod( null );
	            }
	
	            _newOrder.setMarketplaceId( _cursor.getString( 16 ) );
	            _newOrder.setBuyerEmail( _cursor.getString( 17 ) );
	            _newOrder.setBuyerName( _cursor.getString( 18 ) );
	            _newOrder.setShipmentServiceLevelCategory( _cursor.getString( 19 ) );
	            // Only the exact text "true", ignoring case, gives true.
	            _newOrder.setShippedByAmazonTFM( Boolean.parseBoolean(_cursor.getString( 20 ) ) );
	            _newOrder.setTFMShipmentStatus( _cursor.getString( 21 ) );
	            _newOrder.setCbaDisplayableShippingLabel( _cursor.getString( 22 ) );
	            _newOrder.setOrderType( _cursor.getString( 23 ) );
	            _newOrder.setEarliestShipDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 24 ) ) );
	            _newOrder.setLatestShipDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 25 ) ) );
	            _newOrder.setEarliestDeliveryDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 26 ) ) );
	            _newOrder.setLatestDeliveryDate( TimeTools.stringToXMLGregorianCalendarRaw( _cursor.getString( 27 ) ) );
	
	            return _newOrder;       
	        } 
		} catch ( CursorIndexOutOfBoundsException exception ) {
		}
        
        return null;
    }


    /**
     * Returns the number of rows in orders, or -1 when the count query yields no row.
     */
    public int countOrders () {

        Cursor mCount = database.rawQuery("select count(*) from orders", null);

        if ( mCount != null && mCount.getCount() > 0 ) {
            mCount.moveToFirst();
            int count = mCount.getInt(0);
            mCount.close();

            return count;
        }

        return -1;
    }


    /**
     * Returns all orders sorted by purchaseDate in the direction saved in preferences, positioned
     * on the first row, or null when the table is empty. purchaseDate is compared as stored text.
     * The caller owns the cursor and must close it.
     */
    public Cursor getAllOrdersCursor () {

        final String sortingStr = getSortingFlag( getSorting() );
        final String query = "Select * FROM orders ORDER BY purchaseDate " + sortingStr;
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Builds every order, newest purchaseDate first whatever the sorting preference, and returns
     * null rather than an empty list when there are none. moveToNext from the initial position
     * visits each row, starting with the first.
     */
    public List<Order> getAllOrders() {

        final String query = "Select * FROM orders ORDER BY purchaseDate DESC";
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        List<Order> resultList = new ArrayList<>();

        while ( cursor.moveToNext() ) {

            Order _newOrder = cursorToOrder(cursor);
            resultList.add(_newOrder);
        }

        cursor.close();

        return resultList;
    }
    
    
    /**
     * Joins orders with their OrderItem rows and keeps the pairs where the buyer name, item title
     * or order id contains the filter. An order with several matching items appears once per item,
     * and orders with no items never appear. Example: the filter "abc" becomes "%abc%" for all
     * three placeholders. Select * returns the columns of both tables, the orders columns first.
     */
    public Cursor getAllOrdersCursorWithFilter( String filter )
    {
        final String query = "Select * FROM orders, OrderItem WHERE orders.amazonOrderId = OrderItem.amazonOrderId AND " +
        		"(orders.buyerName like ? OR OrderItem.title like ? OR orders.amazonOrderId like ?) ORDER BY orders.purchaseDate DESC";
        final String pattern = "%" + filter + "%";

        Cursor cursor = database.rawQuery( query, new String[] { pattern, pattern, pattern } );

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        cursor.moveToFirst();

        return cursor;
    }
    
    
    /**
     * Runs the given SQL as it is, with no arguments, so the caller builds the full statement. The
     * result is on its first row, or null when empty.
     */
    public Cursor getAllOrdersCursorWithFilterAndQuery( String query )
    {
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        cursor.moveToFirst();

        return cursor;
    }
    

    /**
     * Matches buyerName only, not titles or order ids. Returns null both when nothing matches and
     * when the query or a row conversion throws.
     */
    public List<Order> getAllOrdersWithFilter( String filter ) {

        final String query = "Select * FROM orders WHERE buyerName like ?";

        Cursor cursor = null;
        List<Order> resultList = null;

        try {

            cursor = database.rawQuery( query, new String[] { "%" + filter + "%" } );
            if ( cursor == null || cursor.getCount() <= 0 )
                return null;

            resultList = new ArrayList<>();

        } catch ( Exception e ) {
            return null;
        }

        try {
            while (cursor.moveToNext()) {

                Order _newOrder = cursorToOrder(cursor);
                resultList.add(_newOrder);
            }

            cursor.close();
            return resultList;

        } catch ( Exception e ) {
            return null;
        }
    }


    /**
     * Collects column 0 of every orders row, which is the _id column, as strings. Returns null for
     * an empty table.
     */
    public List<String> getAmazonIDList() {

        final String query = "Select * FROM orders";
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        List<String> listOfIDs = new ArrayList<>();

        while ( cursor.moveToNext() ) {

            final String id = cursor.getString(0);
            listOfIDs.add(id);
        }

        cursor.close();

        return listOfIDs;
    }


    /**
     * The no-link marker -1 returns null without running a query.
     */
    public Order loadOrder(long id) {

        if ( id == -1 )
            return null;

        Order myOrder = null;
        Cursor orderCursor = cursorLoadOrderWithID(id);

        if ( orderCursor != null && orderCursor.getCount() > 0 ) {
            myOrder = cursorToOrder(orderCursor);
            orderCursor.close();
        }

        return myOrder;
    }


    /**
     * where goes into the SQL unchanged, so callers must quote any values themselves, as
     * isOrderWithAmazonID does. Only the first matching row becomes an order.
     */
    public Order loadOrderWhere( String where ) {

        if ( where == null )	
            return null;

        Order myOrder = null;
        Cursor orderCursor = cursorLoadOrderWithWhere( where );

        if ( orderCursor != null && orderCursor.getCount() > 0 ) {
            myOrder = cursorToOrder(orderCursor);
            orderCursor.close();
        }

        return myOrder;
    }


    /**
     * Returns a cursor positioned on its first row, or null when nothing matches. The caller owns
     * the cursor and must close it.
     */
    public Cursor cursorLoadOrderWithWhere( String where ) {

        if ( where == null )
            return null;

        final String query = "Select * FROM orders WHERE " + where;
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst() )
            return null;

        return cursor;
    }


    /**
     * id is a long concatenated into the SQL, so no quoting is needed; -1 returns null without a
     * query.
     */
    public Cursor cursorLoadOrderWithID(long id) {

        if ( id == -1 )
            return null;

        final String query = "Select * FROM orders WHERE _id=" + id;
        Cursor cursor = database.rawQuery( query, null );

        if ( cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst() )
            return null;

        return cursor;
    }
 

    /**
     * amazonID is a bound argument, so it needs no quoting. Unlike the by-id loader, this one does
     * not check what moveToFirst returns.
     */
    public Cursor cursorLoadOrderAmazonOrderID ( String amazonID ) {

        if ( amazonID == null )
            return null;

        final String query = "Select * FROM orders WHERE amazonOrderId=?";
        Cursor cursor = database.rawQuery( query, new String[] { amazonID } );

        if ( cursor == null || cursor.getCount() <= 0 )
            return null;

        cursor.moveToFirst();

        return cursor;
    }


    /**
     * Returns null when amazonID is null or no row matches; only the first match is converted.
     */
    public Order loadOrderWithAmazonOrderID(String amazonID)
    {
        Order myOrder = null;
        Cursor orderCursor = cursorLoadOrderAmazonOrderID(amazonID);

        if ( orderCursor != null && orderCursor.getCount() > 0 ) {
            myOrder = cursorToOrder(orderCursor);
            orderCursor.close();
        }

        return myOrder;
    }

    /**
     * Returns the _id of the first order whose amazonOrderId matches, or -1 when none matches or
     * the lookup throws. It uses the application's shared data source and opens and closes it
     * around the query, which keeps the open counter balanced. sqlEscapeString wraps the value in
     * single quotes and doubles any quotes inside it, and String.valueOf turns null into the text
     * "null". Because the match uses like, % and _ in the id act as wildcards.
     */
    public long isOrderWithAmazonID ( String amazonorderid )
    {
        final OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
        try {
            datasource.openDatabase();
            Order order = datasource.loadOrderWhere( "amazonOrderId like " + DatabaseUtils.sqlEscapeString( String.valueOf( amazonorderid ) ) );
            datasource.closeDatabase();

            // An id of 0 is treated like no match.
            if ( order != null && order.getId() != 0 )
                return order.getId();

        } catch ( Exception e ) {
            datasource.closeDatabase();
        }

        return -1;
    }

    /**
     * Deletes by the ids held in the given object: its address, its total and each of its payment
     * items, then the order row. The return value counts deleted orders rows only. OrderItem and
     * InvoiceData rows for the order are not touched.
     */
    public int deleteOrder ( Order _order )
    {
        if ( _order == null )
            return -1;


        if ( _order.getShippingAddress() != null )
            deleteAddress( _order.getShippingAddress() );

        if ( _order.getOrderTotal() != null )
            deleteMoney( _order.getOrderTotal() );

        if ( _order.getPaymentExecutionDetail() != null ) {

            List<PaymentExecutionDetailItem> paymentList = _order.getPaymentExecutionDetail().getPaymentExecutionDetailItem();
            for( PaymentExecutionDetailItem tempPaymentItem : paymentList ) {
                deletePaymentExecutionDetailItem( tempPaymentItem );
            }
        }

        long id = _order.getId();
        return database.delete( "orders", "_id = " + id, null );
    }


    /**
     * Returns null for -1 or when no addresses row has the id.
     */
    public Address loadAddress(long id) {

        if ( id == -1 )
            return null;


        Address myAddress = null;

        final String query = "Select * FROM addresses WHERE _id=" + id;
        Cursor cursor = database.rawQuery(query, null);

        if ( cursor != null && cursor.getCount() > 0 ) {

            cursor.moveToFirst();
            myAddress = cursorToAddress(cursor);
            cursor.close();
        }

        return myAddress;
    }


    /**
     * Deletes by the object's stored id; a null address does nothing.
     */
    public void deleteAddress( Address _address ) {

        if ( _address == null )
            return;

        long id = _address.getId();
        database.delete( "addresses", "_id = " + id, null );
    }


    /**
     * Returns null for -1 or when no money row has the id.
     */
    public Money loadMoney(long id) {

        if ( id == -1 )
            return null;


        Money myResult = null;

        final String query = "Select * FROM money WHERE _id=" + id;
        Cursor cursor = database.rawQuery(query, null);

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        if ( cursor.moveToFirst() ) {

            myResult = cursorToMoney(cursor);
        }
        cursor.close();

        return myResult;
    }
    
    
    /**
     * Returns null for -1 or when no InvoiceData row has the id; cursorToOrderItem is its only
     * caller here.
     */
    private InvoiceData loadInvoiceData( long id ) {

        if ( id == -1 )
            return null;


        InvoiceData myResult = null;

        final String query = "Select * FROM InvoiceData WHERE _id=" + id;
        Cursor cursor = database.rawQuery(query, null);

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        if ( cursor.moveToFirst() ) {

            myResult = cursorToInvoiceData(cursor);
        }
        cursor.close();

        return myResult;
    }
    
    
    /**
     * Returns null without writing when _item is null. Missing text fields are stored as "".
     */
    public InvoiceData createInvoiceData ( InvoiceData _item )
    {
        if ( _item == null )
            return null;

        ContentValues values = new ContentValues();

        values.put("invoiceRequirement", getNoEmptyString( _item.getInvoiceRequirement() ) );
        values.put("buyerSelectedInvoiceCategory", getNoEmptyString( _item.getBuyerSelectedInvoiceCategory() ) );
        values.put("invoiceTitle", getNoEmptyString( _item.getInvoiceTitle() ) );
        values.put("invoiceInformation", getNoEmptyString( _item.getInvoiceInformation() ) );

        try {

            long insertId = database.insert( "InvoiceData", null, values );
            Cursor cursor = database.query( "InvoiceData", allInvoiceDataColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            InvoiceData newInvoiceDataItem = cursorToInvoiceData(cursor);
            cursor.close();

            return newInvoiceDataItem;

        } catch ( Exception e ) {
        }

        return null;
    }
    
    
    /**
     * Positions follow allInvoiceDataColumns.
     */
    private InvoiceData cursorToInvoiceData ( Cursor cursor )
    {
    	InvoiceData myInvoiceData = new InvoiceData();    	
    	
    	myInvoiceData.setId( cursor.getLong(0) );
    	myInvoiceData.setInvoiceRequirement( cursor.getString(1) );
    	myInvoiceData.setBuyerSelectedInvoiceCategory( cursor.getString(2) );
    	myInvoiceData.setInvoiceTitle( cursor.getString(3) );
    	myInvoiceData.setInvoiceInformation( cursor.getString(4) );
 	
        return myInvoiceData;
    }


    /**
     * Stores each money amount of the item as its own money row and the invoice data as an
     * InvoiceData row, then writes the item row with their ids, -1 for each absent one. Returns
     * the stored copy, or null on failure; rows written before a failure remain. The item is tied
     * to its order only through the amazonOrderId text, which loadOrderItems and the filtered
     * order query match on.
     */
    public OrderItem createOrderItem ( OrderItem _item )
    {
        if ( _item == null )
            return null;

        long ITEMPRICE_ID = -1;
        long SHIPPINGPRICE_ID = -1;
        long GIFTWRAPPRICE_ID = -1;
        long ITEMTAX_ID = -1;
        long SHIPPINGTAX_ID = -1;
        long GIFTWRAPTAX_ID = -1;
        long SHIPPINGDISCOUNT_ID = -1;
        long PROMOTIONDISCOUNT_ID = -1;
        long CODFEE_ID = -1;
        long CODFEEDISCOUNT_ID = -1;
        long INVOICEDATA_ID = -1;

        Money money = createMoney( _item.getItemPrice() );
        if ( money != null )
            ITEMPRICE_ID = money.getId();

        money = createMoney( _item.getShippingPrice() );
        if ( money != null )
            SHIPPINGPRICE_ID = money.getId();

        money = createMoney( _item.getGiftWrapPrice() ); 
        if ( money != null )
            GIFTWRAPPRICE_ID = money.getId();
        
        money = createMoney( _item.getItemTax() ); 
        if ( money != null )
            ITEMTAX_ID = money.getId();
        
        money = createMoney( _item.getShippingTax() ); 
        if ( money != null )
            SHIPPINGTAX_ID = money.getId();
        
        money = createMoney( _item.getGiftWrapTax() ); 
        if ( money != null )
            GIFTWRAPTAX_ID = money.getId();
        
        money = createMoney( _item.getShippingDiscount() ); 
        if ( money != null )
            SHIPPINGDISCOUNT_ID = money.getId();

        money = createMoney( _item.getPromotionDiscount() );
        if ( money != null )
            PROMOTIONDISCOUNT_ID = money.getId();
        
        money = createMoney( _item.getCODFee() );
        if ( money != null )
            CODFEE_ID = money.getId();

        money = createMoney( _item.getCODFeeDiscount() );
        if ( money != null )
            CODFEEDISCOUNT_ID = money.getId();

        InvoiceData data = createInvoiceData ( _item.getInvoiceData() );
        if ( data != null )
            INVOICEDATA_ID = data.getId();

        ContentValues values = new ContentValues();

        values.put("amazonOrderId", getNoEmptyString( _item.getAmazonID() ) );
        values.put("asin", getNoEmptyString( _item.getASIN() ) );
        values.put("sellerSKU", getNoEmptyString( _item.getSellerSKU() ) );
        values.put("orderItemId", getNoEmptyString( _item.getOrderItemId() ) );
        values.put("title", getNoEmptyString( _item.getTitle() ) );
        values.put("quantityOrdered", "" + _item.getQuantityOrdered() );
        values.put("quantityShipped", "" + _item.getQuantityShipped() );
        values.put("itemPriceID", "" + ITEMPRICE_ID );
        values.put("shippingPriceID", "" + SHIPPINGPRICE_ID );
        values.put("giftWrapPriceID", "" + GIFTWRAPPRICE_ID );
        values.put("itemTaxID", "" + ITEMTAX_ID );
        values.put("shippingTaxID", "" + SHIPPINGTAX_ID );
        values.put("giftWrapTaxID", "" + GIFTWRAPTAX_ID );
        values.put("shippingDiscountID", "" + SHIPPINGDISCOUNT_ID );
        // promotionDiscount and codFeeDiscount hold money row ids, like the columns ending in ID.
        values.put("promotionDiscount", "" + PROMOTIONDISCOUNT_ID );
        
        if ( _item.getPromotionIds() != null ) {
        	List<String> promotionIDList = _item.getPromotionIds().getPromotionId();
        	// List.toString gives "[A, B]"; removing the brackets and the space after each comma
        	// stores "A,B", which cursorToOrderItem splits back on ",". An empty list is stored as
        	// "".
        	String csv = promotionIDList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        	values.put("promotionIds", csv );
        } else
        	values.put("promotionIds", "" );
               
        values.put("codFeeID", "" + CODFEE_ID );
        values.put("codFeeDiscount", "" + CODFEEDISCOUNT_ID );
        values.put("giftMessageText", getNoEmptyString( _item.getGiftMessageText() ) );
        values.put("giftWrapLevel", getNoEmptyString( _item.getGiftWrapLevel() ) );
        values.put("invoiceDataID", "" + INVOICEDATA_ID );
        values.put("conditionNote", getNoEmptyString( _item.getConditionNote() ) );
        values.put("conditionId", getNoEmptyString( _item.getConditionId() ) );
        values.put("conditionSubtypeId", getNoEmptyString( _item.getConditionSubtypeId() ) );
        values.put("scheduledDeliveryStartDate", getNoEmptyString( _item.getScheduledDeliveryStartDate() ) );
        values.put("scheduledDeliveryEndDate", getNoEmptyString( _item.getScheduledDeliveryEndDate() ) );

        try {

            long insertId = database.insert( "OrderItem", null, values );
            Cursor cursor = database.query( "OrderItem", allOrderItemColumns,"_id = " + insertId, null, null, null, null );

            if ( cursor == null || cursor.getCount() <= 0 ) {
                return null;
            }

            cursor.moveToFirst();
            OrderItem newOrderItem = cursorToOrderItem(cursor);
            cursor.close();

            return newOrderItem;

        } catch ( Exception e ) {
        }

        return null;
    }

    
    /**
     * Returns an empty list, not null, when the order has no items; only a null id returns null.
     */
    public List<OrderItem> loadOrderItems( String amazonID )
    {
        if ( amazonID == null )
            return null;        

        List<OrderItem> result = new ArrayList<>();
 
        final String query = "Select * FROM OrderItem WHERE amazonOrderId=?";
        Cursor cursor = database.rawQuery(query, new String[] { amazonID });

        if ( cursor != null && cursor.getCount() > 0 ) {

            // do-while because moveToFirst has already stepped onto the first row.
            if ( cursor.moveToFirst() ) {
                do {
                    OrderItem myResult = cursorToOrderItem(cursor);
                    result.add(myResult);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }
    
    
    /**
     * Unlike the other cursor loaders, this returns the cursor still before its first row, so
     * callers must move it before reading. It is null when nothing matches.
     */
    public Cursor loadCursorOfOrderItems ( String amazonID )
    {
        if ( amazonID == null )
            return null;

        final String query = "Select * FROM OrderItem WHERE amazonOrderId=?";
        Cursor cursor = database.rawQuery(query, new String[] { amazonID });

        if ( cursor == null || cursor.getCount() <= 0 ) {
            return null;
        }

        return cursor;
    }
      

    /**
     * Money ids are read with getInt, so they pass through int on the way to loadMoney; -1 stays
     * -1 and skips the query.
     */
    private OrderItem cursorToOrderItem ( Cursor cursor )
    {
        OrderItem myOrderItem = new OrderItem();
        myOrderItem.setId( cursor.getLong(0) );
        myOrderItem.setAmazonID( cursor.getString(1) );
        myOrderItem.setASIN( cursor.getString(2) );
        myOrderItem.setSellerSKU( cursor.getString(3) );
        myOrderItem.setOrderItemId( cursor.getString(4) );
        myOrderItem.setTitle( cursor.getString(5) );
        myOrderItem.setQuantityOrdered( cursor.getInt(6) );
        myOrderItem.setQuantityShipped( cursor.getInt(7) );
        myOrderItem.setItemPrice( loadMoney( cursor.getInt(8) ) );
        myOrderItem.setShippingPrice( loadMoney( cursor.getInt(9) ) );
        myOrderItem.setGiftWrapPrice( loadMoney( cursor.getInt(10) ) );
        myOrderItem.setItemTax( loadMoney( cursor.getInt(11) ) );
        myOrderItem.setShippingTax( loadMoney( cursor.getInt(12) ) );
        myOrderItem.setGiftWrapTax( loadMoney( cursor.getInt(13) ) );
        myOrderItem.setShippingDiscount( loadMoney( cursor.getInt(14) ) );
        myOrderItem.setPromotionDiscount( loadMoney( cursor.getInt(15) ) );
        
        final String myIDList = cursor.getString(16);
        // A null column leaves the promotion ids unset. A stored "" splits into one empty string,
        // which gives a one-element list rather than an empty one. Arrays.asList returns a
        // fixed-size list.
        if ( myIDList != null ) {
        	String[] items = myIDList.split( "," );
        	final List<String> container = Arrays.asList(items);
        	PromotionIdList promotionList = new PromotionIdList();
        	promotionList.setPromotionId( container );
        	myOrderItem.setPromotionIds( promotionList );
        }
                        
        myOrderItem.setCODFee( loadMoney( cursor.getInt(17) ) );
        myOrderItem.setCODFeeDiscount( loadMoney( cursor.getInt(18) ) );
        myOrderItem.setGiftMessageText( cursor.getString(19) );
        myOrderItem.setGiftWrapLevel( cursor.getString(20) );
        // The invoice link at position 21 is loaded the same way; -1 gives null.
        myOrderItem.setInvoiceData( loadInvoiceData( cursor.getInt(21) ) );
        myOrderItem.setConditionNote( cursor.getString(22) );
        myOrderItem.setConditionId( cursor.getString(23) );
        myOrderItem.setConditionSubtypeId( cursor.getString(24) );
        myOrderItem.setScheduledDeliveryStartDate( cursor.getString(25) );
        myOrderItem.setScheduledDeliveryEndDate( cursor.getString(26) );
        
        return myOrderItem;
    }


    /**
     * Deletes only the item row; its money and invoice rows stay.
     */
    public void deleteOrderItem( OrderItem _orderItem ) {

        if ( _orderItem == null )
            return;

        long id = _orderItem.getId();
        database.delete( "OrderItem", "_id = " + id, null );
    }


    /**
     * Returns the number of rows deleted, 0 when the id does not exist.
     */
    public int deleteOrderItemWithID ( long _orderItemID ) {

        return database.delete("OrderItem", "_id = " + _orderItemID, null);
    }


    /**
     * Deletes by the object's stored id; a null argument does nothing.
     */
    public void deleteMoney( Money _money ) {

        if ( _money == null )
            return;

        long id = _money.getId();
        database.delete( "money", "_id = " + id, null );
    }


    /**
     * The cursor is closed on both the empty path and the found path.
     */
    private PaymentExecutionDetailItem loadPaymentExecutionDetailItem(long id) {

        if ( id == -1)
            return null;


        PaymentExecutionDetailItem myResult = null;

        final String query = "Select * FROM PaymentExecutionDetailItem WHERE _id=" + id;
        Cursor cursor = database.rawQuery(query, null);

        if ( cursor == null || cursor.getCount() <= 0 ) {
            if ( cursor != null )
                cursor.close();
            return null;
        }

        if ( cursor.moveToFirst() ) {

            myResult = cursorToPaymentExecutionDetailItem(cursor);
        }
        cursor.close();

        return myResult;
    }


    /**
     * The id of the payment item written after the given one, or -1 when it was the last.
     */
    private long loadPaymentExecutionDetailItemChildId( long id ) {

        // Looks up by parentID. Because the first item of each order has parentID 0, only real
        // item ids are passed in here. When no row matches, moveToFirst is false and -1 ends the
        // chain.
        Cursor cursor = database.rawQuery( "Select _id FROM PaymentExecutionDetailItem WHERE parentID = ?", new String[] { "" + id } );
        long childId = cursor.moveToFirst() ? cursor.getLong( 0 ) : -1;
        cursor.close();

        return childId;
    }


    public void deletePaymentExecutionDetailItem( PaymentExecutionDetailItem _item) {

        if ( _item == null )
            return;

        long id = _item.getId();
        database.delete( "PaymentExecutionDetailItem", "_id = " + id, null );
    }


    /**
     * A Date becomes epoch milliseconds, and null stays null.
     */
    public Long persistDate( Date date ) {
        return ( date != null ) ? date.getTime() : null;
    }

    /**
     * Reverses persistDate: SQL NULL gives null, and any other value is read as epoch
     * milliseconds.
     */
    public Date loadDate( Cursor cursor, int index ) {
        return cursor.isNull( index ) ? null : new Date( cursor.getLong( index ) );
    }

    /**
     * Empties all six tables, orders first. An exception stops the remaining deletes and is
     * dropped.
     */
    public void deleteAll () 
    {
        try {
            database.delete("orders", null, null);
            database.delete("addresses", null, null);
            database.delete("money", null, null);
            database.delete("PaymentExecutionDetailItem", null, null);
            database.delete("OrderItem", null, null);
            database.delete("InvoiceData", null, null);

        } catch ( Exception e ) {
        }
    }


    // just to avoid 'null' Strings
     private String getNoEmptyString( String _input ) {
        // Missing text is then read back as "" rather than null.
        return _input == null ? "" : _input;
    }


    /**
     * Formats through Date.toString, which uses the default time zone; null stays null.
     */
    private String getNoEmptyXMLGregorianCalendar( XMLGregorianCalendar _input ) {
        return _input == null ? null : _input.toGregorianCalendar().getTime().toString();
    }
}
