/*
 * Defines the inventory table's name, its 29 column names and the SQL that creates it, and opens
 * the inventory.db file through SQLiteOpenHelper. The platform calls onCreate when the file is
 * first created and onUpgrade when DATABASE_VERSION is raised above the stored version; the
 * upgrade drops the table and builds it again empty.
 */
package de.cyrilin.mwssales.Database.Inventory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InventorySQLLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_INVENTORY = "inventory";
    /**
     * _id is an autoincrement integer primary key; every other column is text except image, which
     * is a blob.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ITEM_NAME = "item_name";
    public static final String COLUMN_ITEM_DESCRIPTION = "item_description";
    public static final String COLUMN_SELLER_SKU = "seller_sku";
    /**
     * Price, quantity and open date are stored as text, so comparisons and sorting on them follow
     * string order.
     */
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_LISTING_ID = "listing_id";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_OPEN_DATE = "open_date";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_ITEM_IS_MARKETPLACE = "item_is_marketplace";
    public static final String COLUMN_PRODUCT_ID_TYPE = "product_id_type";
    public static final String COLUMN_PRODUCT_ZSHOP_SHIPPING_FEE = "zshop_shipping_fee";
    public static final String COLUMN_ITEM_NOTE = "item_note";
    public static final String COLUMN_ITEM_CONDITION = "item_condition";
    public static final String COLUMN_ZSHOP_CATEGORY1 = "zshop_category1";
    public static final String COLUMN_ZSHOP_BROWSE_PATH = "zshop_browse_path";
    public static final String COLUMN_ZSHOP_STOREFRONT_FEATURE = "zshop_storefront_feature";
    public static final String COLUMN_ASIN1 = "asin1";
    public static final String COLUMN_ASIN2 = "asin2";
    public static final String COLUMN_ASIN3 = "asin3";
    public static final String COLUMN_WILL_SHIP_INTERNATINALLY = "will_ship_internationally";
    public static final String COLUMN_EXPEDITED_SHIPPING = "expedited_shipping";
    public static final String COLUMN_ZSHOP_BOLDFACE = "zshop_boldface";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_BID_FOR_FEATURED_PLACEMENT = "bid_for_featured_placement";
    public static final String COLUMN_ADD_DELETE = "add_delete";
    public static final String COLUMN_PENDING_QUANTITY = "pending_quantity";
    public static final String COLUMN_FULFILLMENT = "fulfillment_channel";
    /**
     * image is the last column, index 28 in rows read with SELECT *; the order of the names in the
     * create statement fixes the indexes InventoryDataSource reads.
     */
    public static final String COLUMN_IMAGE = "image";

    private static final String DATABASE_NAME = "inventory.db";
    /**
     * Raising this number makes the next open call onUpgrade, which deletes all stored inventory.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE_INVENTORY = "create table " + TABLE_INVENTORY + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ITEM_NAME + " text, "
            + COLUMN_ITEM_DESCRIPTION + " text, "
            + COLUMN_SELLER_SKU + " text, "
            + COLUMN_PRICE + " text, "
            + COLUMN_LISTING_ID + " text, "
            + COLUMN_QUANTITY + " text, "
            + COLUMN_OPEN_DATE + " text, "
            + COLUMN_IMAGE_URL + " text, "
            + COLUMN_ITEM_IS_MARKETPLACE + " text, "
            + COLUMN_PRODUCT_ID_TYPE + " text, "
            + COLUMN_PRODUCT_ZSHOP_SHIPPING_FEE + " text, "
            + COLUMN_ITEM_NOTE + " text, "
            + COLUMN_ITEM_CONDITION + " text, "
            + COLUMN_ZSHOP_CATEGORY1 + " text, "
            + COLUMN_ZSHOP_BROWSE_PATH + " text, "
            + COLUMN_ZSHOP_STOREFRONT_FEATURE + " text, "
            + COLUMN_ASIN1 + " text, "
            + COLUMN_ASIN2 + " text, "
            + COLUMN_ASIN3 + " text, "
            + COLUMN_WILL_SHIP_INTERNATINALLY + " text, "
            + COLUMN_EXPEDITED_SHIPPING + " text, "
            + COLUMN_ZSHOP_BOLDFACE + " text, "
            + COLUMN_PRODUCT_ID + " text, "
            + COLUMN_BID_FOR_FEATURED_PLACEMENT + " text, "
            + COLUMN_ADD_DELETE + " text, "
            + COLUMN_PENDING_QUANTITY + " text, "
            + COLUMN_FULFILLMENT + " text, "
            + COLUMN_IMAGE + " BLOB);";

    public InventorySQLLiteHelper(Context context) {
        // No cursor factory is passed; the file is opened or created only when a database is first
        // requested, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once, when the database file does not exist yet.
        database.execSQL(DATABASE_CREATE_INVENTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is attempted: the log warns that data is lost, then the table is dropped
        // and recreated empty.
        Log.w(InventorySQLLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is missing, so onCreate can always
        // run after it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INVENTORY);
        onCreate(db);
    }

}
