/*
 * Creates and resets the orders SQLite database, orders.db at version 1, with six tables: orders,
 * addresses, money amounts, payment execution detail items, order items and invoice data. The
 * public table and column constants are the names other code must use to read and write these
 * tables, since the create statements are built from the same strings. Rows point at one another
 * only through plain integer columns and parentID values; no foreign key is declared, so those
 * links are kept by the writing code alone. onCreate runs the six create statements on first open,
 * and onUpgrade drops all six tables and calls onCreate again, discarding every stored row.
 */
package de.cyrilin.mwssales.Database.Orders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Android calls onCreate when the file has no schema yet and onUpgrade when the stored version is
 * below DATABASE_VERSION.
 */
public class OrdersSQLLiteHelper extends SQLiteOpenHelper{
    /**
     * The same constants feed both the create and the drop statements, so renaming one keeps both
     * in step but orphans a table already stored under the old name.
     */
    public static final String TABLE_ORDERS = "orders";
    public static final String TABLE_ADDRESSES = "addresses";
    public static final String TABLE_MONEY = "money";
    public static final String TABLE_PAYMENTEXECUTIONDETAILITEM = "PaymentExecutionDetailItem";
    public static final String TABLE_ORDERITEM = "OrderItem";
    public static final String TABLE_INVOICEDATA = "InvoiceData";

    /**
     * Every table uses "_id" as its autoincrement primary key, the column name Android's cursor
     * adapters expect.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AMAZONORDERID = "amazonOrderId";
    public static final String COLUMN_SELLERORDERID = "sellerOrderId";
    public static final String COLUMN_PURCHASEDATE = "purchaseDate";
    public static final String COLUMN_LASTUPDATEDATE = "lastUpdateDate";
    public static final String COLUMN_ORDERSTATUS = "orderStatus";
    public static final String COLUMN_FULFILLMENTCHANNEL = "fulfillmentChannel";
    public static final String COLUMN_SALESCHANNEL = "salesChannel";
    public static final String COLUMN_ORDERCHANNEL = "orderChannel";
    public static final String COLUMN_SHIPSERVICELEVEL = "shipServiceLevel";
    /**
     * This and the other *_ID columns of the orders table are declared integer with no reference
     * clause, so SQLite does not check that the pointed-to row exists.
     */
    public static final String COLUMN_SHIPPINGADDRESS_ID = "shippingAddressID";
    public static final String COLUMN_ORDERTOTAL_ID = "orderTotalID";
    public static final String COLUMN_NUMBEROFITEMSSHIPPED = "numberOfItemsShipped";
    public static final String COLUMN_NUMBEROFITEMSUNSHIPPED = "numberOfItemsUnshipped";
    public static final String COLUMN_PAYMENTEXECUTIONDETAIL_ID = "paymentExecutionDetailID";
    public static final String COLUMN_PAYMENTMETHOD = "paymentMethod";
    /**
     * Holds the same string as COLUMN_PAYMENTMETHOD, so the orders table and the payment execution
     * detail table both get a column named "paymentMethod" whichever constant is used.
     */
    public static final String COLUMN_PAYMENTMETHODE = "paymentMethod";
    public static final String COLUMN_MARKETPLACEID = "marketplaceID";
    public static final String COLUMN_BUYEREMAIL = "buyerEmail";
    public static final String COLUMN_BUYERNAME = "buyerName";
    public static final String COLUMN_SHIPMENTSERVICELEVELCATEGORY = "shipmentServiceLevelCategory";
    public static final String COLUMN_SHIPPEDBYAMAZONTFM = "shippedByAmazonTFM";
    public static final String COLUMN_TFMSHIPMENTSTATUS = "tfmShipmentStatus";
    public static final String COLUMN_CBADISPLAYABLESHIPPINGLABEL = "cbaDisplayableShippingLabel";
    public static final String COLUMN_ORDERTYPE = "orderType";
    public static final String COLUMN_EARLIESTSHIPDATE = "earliestShipDate";
    public static final String COLUMN_LATESTSHIPDATE = "latestShipDate";
    public static final String COLUMN_EARLIESTDELIVERYDATE = "earliestDeliveryDate";
    public static final String COLUMN_LATESTDELIVERYDATE = "latestDeliveryDate";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ADDRESSLINE1 = "addressLine1";
    public static final String COLUMN_ADDRESSLINE2 = "addressLine2";
    public static final String COLUMN_ADDRESSLINE3 = "addressLine3";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_COUNTY = "county";
    public static final String COLUMN_DISTRICT = "district";
    public static final String COLUMN_STATEORREGION = "stateOrRegion";
    public static final String COLUMN_POSTALCODE = "postalCode";
    public static final String COLUMN_COUNTRYCODE = "countryCode";
    public static final String COLUMN_PHONE = "phone";

    /**
     * Used by the money, payment execution detail and invoice data tables to store the _id of the
     * row they belong to.
     */
    public static final String COLUMN_PARENT_ID = "parentID";
    public static final String COLUMN_MONEY_ID = "moneyID";
    public static final String COLUMN_MONEY_CURRENCYCODE = "currencyCode";
    /**
     * Declared text, so amounts are stored as strings with no numeric rounding; "19.99" is kept as
     * exactly that text.
     */
    public static final String COLUMN_AMOUNT = "amount";
    /**
     * Both COD fee columns are created in the OrderItem table, not in money.
     */
    public static final String COLUMN_CODFEE_ID = "codFeeID";
    /**
     * The column is stored as "codFeeDiscount", without an ID suffix, so queries must use this
     * value rather than guess from the constant's name.
     */
    public static final String COLUMN_CODFEEDISCOUNT_ID = "codFeeDiscount";

    public static final String COLUMN_ASIN = "asin";
    public static final String COLUMN_SELLERSKU = "sellerSKU";
    public static final String COLUMN_ORDERITEMID = "orderItemId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_QUANTITYORDERED = "quantityOrdered";
    public static final String COLUMN_QUANTITYSHIPPED = "quantityShipped";
    public static final String COLUMN_ITEMPRICE_ID = "itemPriceID";
    public static final String COLUMN_SHIPPINGPRICE_ID = "shippingPriceID";
    public static final String COLUMN_GIFTWRAPPRICE_ID = "giftWrapPriceID";
    public static final String COLUMN_ITEMTAX_ID = "itemTaxID";
    public static final String COLUMN_SHIPPINGTAX_ID = "shippingTaxID";
    public static final String COLUMN_GIFTWRAPTAX_ID = "giftWrapTaxID";
    public static final String COLUMN_SHIPPINGDISCOUNT_ID = "shippingDiscountID";
    /**
     * Stored as "promotionDiscount"; the constant's name and the actual column name differ here
     * too.
     */
    public static final String COLUMN_PROMOTIONDISCOUNT_ID = "promotionDiscount";
    public static final String COLUMN_PROMOTIONIDLIST = "promotionIds";
    public static final String COLUMN_CONDITIONNOTE = "conditionNote";
    /**
     * The actual column is "conditionId", despite the NOTE in the constant's name.
     */
    public static final String COLUMN_CONDITIONNOTEID = "conditionId";
    public static final String COLUMN_CONDITIONSUBTYPEID = "conditionSubtypeId";
    public static final String COLUMN_SCHEDULEDDELIVERYSTARTDATE = "scheduledDeliveryStartDate";
    public static final String COLUMN_SCHEDULEDDELIVERYENDDATE = "scheduledDeliveryEndDate";
    public static final String COLUMN_GIFTMESSAGETEXT = "giftMessageText";
    /**
     * Maps to the column "giftWrapLevel"; the doubled G exists only in the constant's name.
     */
    public static final String COLUMN_GGIFTWRAPLEVEL = "giftWrapLevel";
    public static final String COLUMN_INVOICEDATA_ID = "invoiceDataID";

    public static final String COLUMN_INVOICEREQUIREMENT = "invoiceRequirement";
    public static final String COLUMN_BUYERSELECTEDINVOICECATEGORY = "buyerSelectedInvoiceCategory";
    public static final String COLUMN_INVOICETITLE = "invoiceTitle";
    public static final String COLUMN_INVOICEINFORMATION = "invoiceInformation";

    /**
     * Name of the database file the helper opens or creates.
     */
    private static final String DATABASE_NAME = "orders.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, which wipes all six
     * tables.
     */
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE_ORDERS = "create table "
            + TABLE_ORDERS + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_AMAZONORDERID + " text, "
            + COLUMN_SELLERORDERID + " text, "
            + COLUMN_PURCHASEDATE + " text, "
            + COLUMN_LASTUPDATEDATE + " text, "
            + COLUMN_ORDERSTATUS + " text, "
            + COLUMN_FULFILLMENTCHANNEL + " text, "
            + COLUMN_SALESCHANNEL + " text, "
            + COLUMN_ORDERCHANNEL + " text, "
            + COLUMN_SHIPSERVICELEVEL + " text, "
            + COLUMN_SHIPPINGADDRESS_ID + " integer, "
            + COLUMN_ORDERTOTAL_ID + " integer, "
            + COLUMN_NUMBEROFITEMSSHIPPED + " integer, "
            + COLUMN_NUMBEROFITEMSUNSHIPPED + " integer, "
            + COLUMN_PAYMENTEXECUTIONDETAIL_ID + " integer, "
            + COLUMN_PAYMENTMETHOD + " text, "
            + COLUMN_MARKETPLACEID + " text, "
            + COLUMN_BUYEREMAIL + " text, "
            + COLUMN_BUYERNAME + " text, "
            + COLUMN_SHIPMENTSERVICELEVELCATEGORY + " text, "
            + COLUMN_SHIPPEDBYAMAZONTFM + " integer, "
            + COLUMN_TFMSHIPMENTSTATUS + " text, "
            + COLUMN_CBADISPLAYABLESHIPPINGLABEL + " text, "
            + COLUMN_ORDERTYPE + " text text, "
            + COLUMN_EARLIESTSHIPDATE + " text, "
            + COLUMN_LATESTSHIPDATE + " text, "
            + COLUMN_EARLIESTDELIVERYDATE + " text, "
            + COLUMN_LATESTDELIVERYDATE + " text);";

    /**
     * Address rows carry no parentID, so they can be reached only through an integer column
     * elsewhere that holds their _id.
     */
    private static final String DATABASE_CREATE_ADDRESSES = "create table "
            + TABLE_ADDRESSES + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text, "
            + COLUMN_ADDRESSLINE1 + " text, "
            + COLUMN_ADDRESSLINE2 + " text, "
            + COLUMN_ADDRESSLINE3 + " text, "
            + COLUMN_CITY + " text, "
            + COLUMN_COUNTY + " text, "
            + COLUMN_DISTRICT + " text, "
            + COLUMN_STATEORREGION + " text, "
            + COLUMN_POSTALCODE + " text, "
            + COLUMN_COUNTRYCODE + " text, "
            + COLUMN_PHONE + " text);";

    /**
     * Each row is one currency code and amount pair; parentID records which row the amount belongs
     * to.
     */
    private static final String DATABASE_CREATE_MONEY = "create table "
            + TABLE_MONEY + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PARENT_ID + " integer, "
            + COLUMN_MONEY_CURRENCYCODE + " text, "
            + COLUMN_AMOUNT + " text);";

    /**
     * Links a payment detail row to its parent through parentID and to an amount row through
     * moneyID.
     */
    private static final String DATABASE_CREATE_PAYMENTEXECUTIONDETAILITEM = "create table "
            + TABLE_PAYMENTEXECUTIONDETAILITEM + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PARENT_ID + " integer, "
            + COLUMN_MONEY_ID + " integer, "
            + COLUMN_PAYMENTMETHODE + " text);";

    /**
     * Carries amazonOrderId as text like the orders table, so items can be matched to an order by
     * that value rather than by _id.
     */
    private static final String DATABASE_CREATE_ORDERITEM = "create table "
            + TABLE_ORDERITEM + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_AMAZONORDERID + " text, "
            + COLUMN_ASIN + " text, "
            + COLUMN_SELLERSKU + " text, "
            + COLUMN_ORDERITEMID + " text, "
            + COLUMN_TITLE + " text, "
            + COLUMN_QUANTITYORDERED + " integer, "
            + COLUMN_QUANTITYSHIPPED + " integer, "
            + COLUMN_ITEMPRICE_ID + " integer, "
            + COLUMN_SHIPPINGPRICE_ID + " integer, "
            + COLUMN_GIFTWRAPPRICE_ID + " integer, "
            + COLUMN_ITEMTAX_ID + " integer, "
            + COLUMN_SHIPPINGTAX_ID + " integer, "
            + COLUMN_GIFTWRAPTAX_ID + " integer, "
            + COLUMN_SHIPPINGDISCOUNT_ID + " integer, "
            + COLUMN_PROMOTIONDISCOUNT_ID + " integer, "
            + COLUMN_PROMOTIONIDLIST + " text, "
            + COLUMN_CODFEE_ID + " integer, "
            + COLUMN_CODFEEDISCOUNT_ID + " integer, "
            + COLUMN_GIFTMESSAGETEXT + " text, "
            + COLUMN_GGIFTWRAPLEVEL + " text, "
            + COLUMN_INVOICEDATA_ID + " integer, "
            + COLUMN_CONDITIONNOTE + " text, "
            + COLUMN_CONDITIONNOTEID + " text, "
            + COLUMN_CONDITIONSUBTYPEID + " text, "
            + COLUMN_SCHEDULEDDELIVERYSTARTDATE + " text, "
            + COLUMN_SCHEDULEDDELIVERYENDDATE + " text);";

    /**
     * Invoice data rows point back to their owner through parentID, while OrderItem can also hold
     * an invoiceDataID.
     */
    private static final String DATABASE_CREATE_INVOICEDATA = "create table "
            + TABLE_INVOICEDATA + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PARENT_ID + " integer, "
            + COLUMN_INVOICEREQUIREMENT + " text, "
            + COLUMN_BUYERSELECTEDINVOICECATEGORY + " text, "
            + COLUMN_INVOICETITLE + " text, "
            + COLUMN_INVOICEINFORMATION + " text);";

    /**
     * A null cursor factory gives the default cursors; the database file is only opened or created
     * when a readable or writable database is first requested.
     */
    public OrdersSQLLiteHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The create statements have no cross-table references, so their order does not matter.
        database.execSQL(DATABASE_CREATE_ORDERS);
        database.execSQL(DATABASE_CREATE_ADDRESSES);
        database.execSQL(DATABASE_CREATE_MONEY);
        database.execSQL(DATABASE_CREATE_PAYMENTEXECUTIONDETAILITEM);
        database.execSQL(DATABASE_CREATE_ORDERITEM);
        database.execSQL(DATABASE_CREATE_INVOICEDATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs a warning before the destructive reset so the data loss shows in the log.
        Log.w(OrdersSQLLiteHelper.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESSES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONEY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENTEXECUTIONDETAILITEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERITEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INVOICEDATA);
        // Rebuilds all six tables empty, using the current create statements.
        onCreate(db);
    }
}
