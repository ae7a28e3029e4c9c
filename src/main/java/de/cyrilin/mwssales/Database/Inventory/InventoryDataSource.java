/*
 * Keeps one shared access object for the inventory table of a local SQLite database and converts
 * its rows to Inventory1 models and back. initializeInstance must run once with the open helper
 * before getInstance, and openDatabase must be called before any query, because every query uses
 * the shared database field. A counter lets several callers open and close that handle, and only
 * the last close shuts it. Reads map each row to a model by fixed column position, while writes
 * build ContentValues from a model or from a string array of 27 fields. Images live as a blob in
 * the same row, and a bundled placeholder bitmap is returned when a row has none.
 */
package de.cyrilin.mwssales.Database.Inventory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Database.AbstractDatabaseHelps;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class InventoryDataSource extends AbstractDatabaseHelps {

    /**
     * Set once by initializeInstance and never replaced, so later calls with another helper have
     * no effect.
     */
    private static InventoryDataSource instance;
    /**
     * Static because initializeInstance stores it alongside the singleton; openDatabase reads it
     * on the first open.
     */
    private static InventorySQLLiteHelper dbHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it changes only inside the
     * synchronized open and close methods and is read without the lock in isDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Shared handle used by every query method; it is assigned only on the first open, so those
     * methods need a prior openDatabase call.
     */
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(InventorySQLLiteHelper helper) {
        // Only the first call creates the singleton and stores the helper.
        if (instance == null) {
            instance = new InventoryDataSource();
            dbHelper = helper;
        }
    }

    public static synchronized InventoryDataSource getInstance() {
        if (instance == null) {
            // Fails at once rather than returning null when initializeInstance has not run.
            throw new IllegalStateException(InventoryDataSource.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Boolean isDatabase() {
        // True while any open is unmatched; after open, open, close the counter is 1 and this
        // returns true.
        if (mOpenCounter.get() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 asks the helper for a writable database; later opens reuse the
        // same handle, so open, open returns one handle with the counter at 2.
        if (mOpenCounter.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Closes only when the last opener releases it; after open, open, close the counter is 1
        // and the handle stays usable. The field keeps pointing at the closed handle until the
        // next first open replaces it.
        if (mOpenCounter.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * Same 29 names in the same order as the table's create statement, so positions 0 to 28 line
     * up with what cursorToInventory1 reads; reordering one side breaks the mapping.
     */
    public String[] allInventoryColumns = {
            InventorySQLLiteHelper.COLUMN_ID, InventorySQLLiteHelper.COLUMN_ITEM_NAME,
            InventorySQLLiteHelper.COLUMN_ITEM_DESCRIPTION, InventorySQLLiteHelper.COLUMN_SELLER_SKU,
            InventorySQLLiteHelper.COLUMN_PRICE, InventorySQLLiteHelper.COLUMN_LISTING_ID,
            InventorySQLLiteHelper.COLUMN_QUANTITY, InventorySQLLiteHelper.COLUMN_OPEN_DATE,
            InventorySQLLiteHelper.COLUMN_IMAGE_URL, InventorySQLLiteHelper.COLUMN_ITEM_IS_MARKETPLACE,
            InventorySQLLiteHelper.COLUMN_PRODUCT_ID_TYPE, InventorySQLLiteHelper.COLUMN_PRODUCT_ZSHOP_SHIPPING_FEE,
            InventorySQLLiteHelper.COLUMN_ITEM_NOTE, InventorySQLLiteHelper.COLUMN_ITEM_CONDITION,
            InventorySQLLiteHelper.COLUMN_ZSHOP_CATEGORY1, InventorySQLLiteHelper.COLUMN_ZSHOP_BROWSE_PATH,
            InventorySQLLiteHelper.COLUMN_ZSHOP_STOREFRONT_FEATURE,
            InventorySQLLiteHelper.COLUMN_ASIN1, InventorySQLLiteHelper.COLUMN_ASIN2,
            InventorySQLLiteHelper.COLUMN_ASIN3, InventorySQLLiteHelper.COLUMN_WILL_SHIP_INTERNATINALLY,
            InventorySQLLiteHelper.COLUMN_EXPEDITED_SHIPPING, InventorySQLLiteHelper.COLUMN_ZSHOP_BOLDFACE,
            InventorySQLLiteHelper.COLUMN_PRODUCT_ID, InventorySQLLiteHelper.COLUMN_BID_FOR_FEATURED_PLACEMENT,
            InventorySQLLiteHelper.COLUMN_ADD_DELETE, InventorySQLLiteHelper.COLUMN_PENDING_QUANTITY,
            InventorySQLLiteHelper.COLUMN_FULFILLMENT, InventorySQLLiteHelper.COLUMN_IMAGE};

    /** Return if product with row id has Image */
    public Boolean isImage(long id) {
        // Reads the whole row, blob included, and counts a blob of zero length as no image.
        Inventory1 model = loadProduct(id);
        if (model != null) {
            byte[] data = model.getImage();
            if (data != null && data.length > 0) {
                return true;
            }
        }
        return false;
    }

    /** sets image to product with row id */
    public void setImage(Bitmap image, long id) {
        // A null bitmap, or an id with no row, leaves the database unchanged. Only the image
        // column is written, so a change made to the row meanwhile stays.
        if (image != null) {
            ContentValues values = new ContentValues();
            values.put(InventorySQLLiteHelper.COLUMN_IMAGE, ImageHelper.getBytes(image));
            // The id goes in as a bound argument rather than being joined into the SQL text.
            database.update(InventorySQLLiteHelper.TABLE_INVENTORY, values,
                    InventorySQLLiteHelper.COLUMN_ID + "= ?", new String[] {id + ""});
        }
    }

    /** Loads Bitmap of product with row id, placeholder if none */
    public Bitmap getImage(long id) {
        // An id of -1 or an absent row gives a null model, and a null or empty blob falls through,
        // so each of these ends at the placeholder.
        Inventory1 model = loadProduct(id);
        if (model != null) {
            byte[] data = model.getImage();
            if (data != null && data.length > 0) {
                return ImageHelper.getPhoto(data);
            }
        }
        return getNOImage();
    }

    private Bitmap getNOImage() {
        // Decodes the bundled placeholder drawable anew on each call, using the resources of the
        // application's shared instance.
        return BitmapFactory.decodeResource(MWSSalesApplication.getSharedInstance()
                .getResources(), R.drawable.placeholder);
    }

    /** Return All Inventory */
    public Cursor getInventory1() {
        // Newest first by open_date, which is a text column, so the order is that of the stored
        // strings, not of parsed dates.
        String execstr = "Select * FROM " + InventorySQLLiteHelper.TABLE_INVENTORY
                + " ORDER BY " + InventorySQLLiteHelper.COLUMN_OPEN_DATE + " DESC";
        Cursor c = database.rawQuery(execstr, null);
        // An empty result comes back as null instead of an empty cursor, so callers must test for
        // null; a non-empty cursor is already on its first row and the caller must close it.
        if (c == null || c.getCount() <= 0) {
            c = null;
        } else {
            c.moveToFirst();
        }
        return c;
    }

    /** return filterd Inventory */
    public Cursor getInventoryWithFilter(String filter) {
        Cursor c = null;
        // A null filter returns null without querying.
        if (filter != null) {
            // An empty filter makes getInventoryWhere return null, which is joined in as the text
            // WHERE null; that matches no row, so the method then returns null too.
            String execstr =
                    "Select * FROM " + InventorySQLLiteHelper.TABLE_INVENTORY
                            + " WHERE " + getInventoryWhere(filter) + " ORDER BY "
                            + InventorySQLLiteHelper.COLUMN_OPEN_DATE
                            + " DESC";
            c = database.rawQuery(execstr, null);
            // Same contract as getInventory1: null when nothing matches, otherwise positioned on
            // the first row and owned by the caller.
            if (c == null || c.getCount() <= 0) {
                c = null;
            } else {
                c.moveToFirst();
            }
        }
        return c;
    }

    /** return sku's of all products whose fulfillment channel is not DEFAULT */
    public List<String> getSKUs() {
        List<String> result = new ArrayList<>();
        // Only two columns are selected, so index 0 is the SKU and index 1 the channel.
        String execstr = "Select " + InventorySQLLiteHelper.COLUMN_SELLER_SKU
                + "," + InventorySQLLiteHelper.COLUMN_FULFILLMENT + " FROM "
                + InventorySQLLiteHelper.TABLE_INVENTORY;
        Cursor c = database.rawQuery(execstr, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String sku = c.getString(0);
            String fulfillment = c.getString(1);
            // Exact match that ignores case: 'default' is skipped, but a channel such as
            // 'DEFAULT_X' is kept, unlike the substring test in isAFN.
            if (!fulfillment.equalsIgnoreCase("DEFAULT")) result.add(sku);
            c.moveToNext();
        }
        // make sure to close the cursor
        c.close();

        return result;
    }

    /** return Query where String */
    public String getInventoryWhere(String filter) {
        String where = null;
        // A null or empty filter gives null. Otherwise seven columns each get a LIKE '%filter%'
        // term joined by OR, so O'Neil yields item_name like '%O''Neil%' OR item_description like
        // '%O''Neil%' and so on. SQLite LIKE ignores ASCII case, and price and quantity are
        // matched as their stored text.
        if (filter != null && filter.length() > 0) {
            // escape quotes so the filter stays inside the SQL string literal
            filter = filter.replace("'", "''");
            where = InventorySQLLiteHelper.COLUMN_ITEM_NAME + " like '%" + filter
                    + "%' OR " + InventorySQLLiteHelper.COLUMN_ITEM_DESCRIPTION
                    + " like '%" + filter + "%' OR "
                    + InventorySQLLiteHelper.COLUMN_SELLER_SKU + " like '%" + filter
                    + "%' OR " + InventorySQLLiteHelper.COLUMN_PRICE + " like '%"
                    + filter + "%' OR " + InventorySQLLiteHelper.COLUMN_QUANTITY
                    + " like '%" + filter + "%' OR "
                    + InventorySQLLiteHelper.COLUMN_PRODUCT_ID + " like '%" + filter
                    + "%' OR " + InventorySQLLiteHelper.COLUMN_FULFILLMENT
                    + " like '%" + filter + "%'";
        }
        return where;
    }

    /** Load and return Product model with row id */
    public Inventory1 loadProduct(long id) {
        Inventory1 model = null;
        // -1 marks no row and skips the query; cursorLoadProductWithID returns a cursor already on
        // its row, and that cursor is closed here after mapping.
        if (id != -1) {
            Cursor c = cursorLoadProductWithID(id);
            if (c != null && c.getCount() > 0) {
                model = cursorToInventory1(c);
                c.close();
            }
        }
        return model;
    }

    /** Delete Product with row ID */
    public int deleteProduct(long id) {
        // The id is a long and goes straight into the SQL text. Nothing is checked, and a missing
        // row simply deletes nothing. Returns the number of rows deleted.
        return database.delete(InventorySQLLiteHelper.TABLE_INVENTORY,
                InventorySQLLiteHelper.COLUMN_ID + " = " + id, null);
    }

    /** Delete Product with Model */
    public void deleteProduct(Inventory1 products) {
        if (products != null) {
            // Deletes by the model's row id only; the returned row count is dropped.
            long id = products.getId();
            deleteProduct(id);
        }
    }

    /** Delete the table inventory */
    public int deleteInventory() {
        // A null where clause removes every row while keeping the table itself.
        return database.delete(InventorySQLLiteHelper.TABLE_INVENTORY, null, null);
    }

    /** Add new Inventory to Database, return model */
    public Inventory1 createInventory(String[] entries) throws Exception {
        Inventory1 result = null;
        if (entries != null) {
            // Parsing runs outside the try, so a malformed or short array throws out of this
            // method with the item name in the message, while insert and read-back failures are
            // swallowed and give null.
            ContentValues values = getContentValues(entries);
            if (values != null) {
                try {
                    // insert returns the new row id, or -1 on failure; the read-back then looks
                    // for _id = -1, finds nothing and leaves the result null.
                    long insertId = database.insert(
                            InventorySQLLiteHelper.TABLE_INVENTORY, null, values);
                    // The row is read back so the returned model carries the generated id and the
                    // values as stored.
                    Cursor cursor = database.query(
                            InventorySQLLiteHelper.TABLE_INVENTORY, allInventoryColumns,
                            InventorySQLLiteHelper.COLUMN_ID + " = " + insertId, null,
                            null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        result = cursorToInventory1(cursor);
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /** Add new Inventory to Database, return model */
    public Inventory1 createInventory(Inventory1 model) {
        Inventory1 result = null;
        if (model != null) {
            // The model's own id is not among the values, so the insert always gets a fresh row
            // id; a non-null image is copied into the new row.
            ContentValues values = getContentValues(model);
            if (values != null) {
                try {
                    long insertId = database.insert(
                            InventorySQLLiteHelper.TABLE_INVENTORY, null, values);
                    Cursor cursor = database.query(
                            InventorySQLLiteHelper.TABLE_INVENTORY, allInventoryColumns,
                            InventorySQLLiteHelper.COLUMN_ID + " = " + insertId, null,
                            null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        result = cursorToInventory1(cursor);
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /** Return if any product has a fulfillment channel other than DEFAULT */
    public Boolean isAFN() {
        Boolean result = false;
        // count() skips NULL channels, and NOT LIKE here is a substring test that ignores case, so
        // 'default' and 'MY_DEFAULT' are both left out. Example: channels DEFAULT and AMAZON_EU
        // give a count of 1 and so true.
        Cursor c = database
                .rawQuery(
                        "select count(fulfillment_channel) from inventory where fulfillment_channel NOT LIKE '%DEFAULT%'",
                        null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        if (count > 0)
            result = true;
        return result;
    }

    /** Update AFN product */
    public void updateProductAFN(String seller, String asin, String quantity) {
        // Finds the first row whose asin1 contains asin and whose seller_sku contains seller; the
        // result is -1 when there is none or either is null.
        long id = getIDForProductWithAsin(asin, seller);
        if (id != -1) {
            ContentValues values = new ContentValues();
            if (quantity != null) values.put(
                    InventorySQLLiteHelper.COLUMN_QUANTITY, quantity);

            // A null quantity leaves nothing to write and skips the update.
            if (values.size() > 0) {
                // The extra condition limits the change to rows whose channel is not like DEFAULT,
                // so a matched DEFAULT row keeps its quantity.
                String strFilter = InventorySQLLiteHelper.COLUMN_ID + "= ?" + " AND fulfillment_channel NOT LIKE '%DEFAULT%'";
                String[] args = new String[] {id + ""};
                // Update errors are swallowed, and callers get no sign of success.
                try {
                    database.update(InventorySQLLiteHelper.TABLE_INVENTORY, values, strFilter, args);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes price and quantity, each only when non-null, to the row found by
     * getIDForProductWithAsin, whatever its channel; if both are null or no row matches, nothing
     * happens, and update errors are swallowed.
     */
    public void updateProductWithAsin(String seller, String asin, String price, String quantity) {
        long id = getIDForProductWithAsin(asin, seller);
        if (id != -1) {
            ContentValues values = new ContentValues();
            if (quantity != null) values.put(
                    InventorySQLLiteHelper.COLUMN_QUANTITY, quantity);
            if (price != null) values.put(InventorySQLLiteHelper.COLUMN_PRICE, price);

            if (values.size() > 0) {
                String strFilter = InventorySQLLiteHelper.COLUMN_ID + "= ?";
                String[] args = new String[] {id + ""};
                try {
                    database.update(InventorySQLLiteHelper.TABLE_INVENTORY, values, strFilter, args);
                } catch (Exception e) {
                }
            }
        }
    }

    /** Update Product with ID */
    public void updateProductWithID(Inventory1 model, long inventory_id) {
        // Rewrites every column from the model. A model with a null image keeps the stored image.
        ContentValues values = getContentValues(model);
        // An id with no row updates nothing.
        String strFilter = InventorySQLLiteHelper.COLUMN_ID + "= ?";
        String[] args = new String[] {inventory_id + ""};
        try {
            database.update(InventorySQLLiteHelper.TABLE_INVENTORY, values, strFilter, args);
        } catch (Exception e) {
        }
    }

    /** Return ContentValues */
    private ContentValues getContentValues(Inventory1 model) {
        // Each text column is passed through getNoEmptyString; a null image is left out.
        ContentValues values = new ContentValues();
        // The _id column is never put, so an update keeps the row id and an insert gets a new one.
        values.put(InventorySQLLiteHelper.COLUMN_ITEM_NAME, getNoEmptyString(model.getItem_name()));
        values.put(InventorySQLLiteHelper.COLUMN_ITEM_DESCRIPTION, getNoEmptyString(model.getItem_description()));
        values.put(InventorySQLLiteHelper.COLUMN_SELLER_SKU, getNoEmptyString(model.getSeller_sku()));
        values.put(InventorySQLLiteHelper.COLUMN_PRICE, getNoEmptyString(model.getPrice()));
        values.put(InventorySQLLiteHelper.COLUMN_LISTING_ID, getNoEmptyString(model.getListing_id()));
        values.put(InventorySQLLiteHelper.COLUMN_QUANTITY, getNoEmptyString(model.getQuantity()));
        values.put(InventorySQLLiteHelper.COLUMN_OPEN_DATE, getNoEmptyString(model.getOpen_date()));
        values.put(InventorySQLLiteHelper.COLUMN_IMAGE_URL, getNoEmptyString(model.getImage_url()));
        values.put(InventorySQLLiteHelper.COLUMN_ITEM_IS_MARKETPLACE, getNoEmptyString(model.getItem_is_marketplace()));
        values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ID_TYPE, getNoEmptyString(model
                .getProduct_id_type()));
        values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ZSHOP_SHIPPING_FEE, getNoEmptyString(model
                .getZshop_shipping_fee()));
        values.put(InventorySQLLiteHelper.COLUMN_ITEM_NOTE, getNoEmptyString(model.getItem_note()));
        values.put(InventorySQLLiteHelper.COLUMN_ITEM_CONDITION, getNoEmptyString(model.getItem_condition()));
        values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_CATEGORY1, getNoEmptyString(model.getZshop_category1()));
        values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_BROWSE_PATH, getNoEmptyString(model.getZshop_browse_path()));
        values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_STOREFRONT_FEATURE, getNoEmptyString(model
                .getZshop_storefront_feature()));
        values.put(InventorySQLLiteHelper.COLUMN_ASIN1, getNoEmptyString(model.getAsin1()));
        values.put(InventorySQLLiteHelper.COLUMN_ASIN2, getNoEmptyString(model.getAsin2()));
        values.put(InventorySQLLiteHelper.COLUMN_ASIN3, getNoEmptyString(model.getAsin3()));
        values.put(InventorySQLLiteHelper.COLUMN_WILL_SHIP_INTERNATINALLY, getNoEmptyString(model
                .getWill_ship_internationally()));
        values.put(InventorySQLLiteHelper.COLUMN_EXPEDITED_SHIPPING, getNoEmptyString(model
                .getExpedited_shipping()));
        values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_BOLDFACE, getNoEmptyString(model
                .getZshop_boldface()));
        values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ID, getNoEmptyString(model.getProduct_id()));
        values.put(InventorySQLLiteHelper.COLUMN_BID_FOR_FEATURED_PLACEMENT, getNoEmptyString(model
                .getBid_for_featured_placemen()));
        values.put(InventorySQLLiteHelper.COLUMN_ADD_DELETE, getNoEmptyString(model.getAdd_delete()));
        values.put(InventorySQLLiteHelper.COLUMN_PENDING_QUANTITY, getNoEmptyString(model
                .getPending_quantity()));
        values.put(InventorySQLLiteHelper.COLUMN_FULFILLMENT, getNoEmptyString(model
                .getFulfillment_channel()));
        // Leaving the key out, rather than putting null, is what keeps the stored blob on update.
        if (model.getImage() != null) {
            values.put(InventorySQLLiteHelper.COLUMN_IMAGE, model.getImage());
        }
        return values;
    }

    /** Return Content Values */
    private ContentValues getContentValues(String[] entries) throws Exception {
        // Expects at least 27 fields: name, description, listing id, SKU, price, quantity, open
        // date, image URL and so on up to fulfillment at index 26. Listing id (2) comes before SKU
        // (3), unlike the table order, and extra fields are ignored.
        ContentValues values = new ContentValues();
        try {
            values.put(InventorySQLLiteHelper.COLUMN_ITEM_NAME, getNoEmptyString(entries[0]));
            values.put(InventorySQLLiteHelper.COLUMN_ITEM_DESCRIPTION,
                    getNoEmptyString(entries[1]));
            values.put(InventorySQLLiteHelper.COLUMN_LISTING_ID, getNoEmptyString(entries[2]));
            values.put(InventorySQLLiteHelper.COLUMN_SELLER_SKU, getNoEmptyString(entries[3]));
            values.put(InventorySQLLiteHelper.COLUMN_PRICE, getNoEmptyString(entries[4]));
            values.put(InventorySQLLiteHelper.COLUMN_QUANTITY, getNoEmptyString(entries[5]));
            values.put(InventorySQLLiteHelper.COLUMN_OPEN_DATE, getNoEmptyString(entries[6]));
            values.put(InventorySQLLiteHelper.COLUMN_IMAGE_URL, getNoEmptyString(entries[7]));
            values.put(InventorySQLLiteHelper.COLUMN_ITEM_IS_MARKETPLACE, getNoEmptyString(entries[8]));
            values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ID_TYPE, getNoEmptyString(entries[9]));
            values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ZSHOP_SHIPPING_FEE,
                    getNoEmptyString(entries[10]));
            values.put(InventorySQLLiteHelper.COLUMN_ITEM_NOTE, getNoEmptyString(entries[11]));
            values.put(InventorySQLLiteHelper.COLUMN_ITEM_CONDITION, getNoEmptyString(entries[12]));
            values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_CATEGORY1, getNoEmptyString(entries[13]));
            values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_BROWSE_PATH, getNoEmptyString(entries[14]));
            values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_STOREFRONT_FEATURE,
                    getNoEmptyString(entries[15]));
            values.put(InventorySQLLiteHelper.COLUMN_ASIN1, getNoEmptyString(entries[16]));
            values.put(InventorySQLLiteHelper.COLUMN_ASIN2, getNoEmptyString(entries[17]));
            values.put(InventorySQLLiteHelper.COLUMN_ASIN3, getNoEmptyString(entries[18]));
            values.put(InventorySQLLiteHelper.COLUMN_WILL_SHIP_INTERNATINALLY,
                    getNoEmptyString(entries[19]));
            values.put(InventorySQLLiteHelper.COLUMN_EXPEDITED_SHIPPING,
                    getNoEmptyString(entries[20]));
            values.put(InventorySQLLiteHelper.COLUMN_ZSHOP_BOLDFACE, getNoEmptyString(entries[21]));
            values.put(InventorySQLLiteHelper.COLUMN_PRODUCT_ID, getNoEmptyString(entries[22]));
            values.put(InventorySQLLiteHelper.COLUMN_BID_FOR_FEATURED_PLACEMENT,
                    getNoEmptyString(entries[23]));
            values.put(InventorySQLLiteHelper.COLUMN_ADD_DELETE, getNoEmptyString(entries[24]));
            values.put(InventorySQLLiteHelper.COLUMN_PENDING_QUANTITY, getNoEmptyString(entries[25]));
            values.put(InventorySQLLiteHelper.COLUMN_FULFILLMENT, getNoEmptyString(entries[26]));
            // The image column is set to NULL explicitly, so a new row starts without a picture.
            values.putNull(InventorySQLLiteHelper.COLUMN_IMAGE);
            return values;
        } catch (Exception e) {
            // Any failure above, such as a short array raising ArrayIndexOutOfBoundsException, is
            // replaced by one Exception whose message ends with the item name on its own line; if
            // even entries[0] cannot be read, the name is empty.
            String item_name;
            try {
                item_name = getNoEmptyString(entries[0]);
            } catch (Exception ignored) {
                item_name = "";
            }
            throw new Exception("Can not parse Item..." + System.getProperty("line.separator")
                    + item_name);
        }
    }

    /** Creates Inventory1 Model from Cursor */
    public Inventory1 cursorToInventory1(Cursor cursor) {
        // Reads the row the cursor is on, by position, without moving or closing it; positions 0
        // to 28 must follow the table's column order, which holds for SELECT * and for
        // allInventoryColumns.
        Inventory1 model = new Inventory1();
        model.setId(cursor.getLong(0));
        model.setItem_name(cursor.getString(1));
        model.setItem_description(cursor.getString(2));
        model.setSeller_sku(cursor.getString(3));
        model.setPrice(cursor.getString(4));
        model.setListing_id(cursor.getString(5));
        model.setQuantity(cursor.getString(6));
        model.setOpen_date(cursor.getString(7));
        model.setImage_url(cursor.getString(8));
        model.setItem_is_marketplace(cursor.getString(9));
        model.setProduct_id_type(cursor.getString(10));
        model.setZshop_shipping_fee(cursor.getString(11));
        model.setItem_note(cursor.getString(12));
        model.setItem_condition(cursor.getString(13));
        model.setZshop_category1(cursor.getString(14));
        model.setZshop_browse_path(cursor.getString(15));
        model.setZshop_storefront_feature(cursor.getString(16));
        model.setAsin1(cursor.getString(17));
        model.setAsin2(cursor.getString(18));
        model.setAsin3(cursor.getString(19));
        model.setWill_ship_internationally(cursor.getString(20));
        model.setExpedited_shipping(cursor.getString(21));
        model.setZshop_boldface(cursor.getString(22));
        model.setProduct_id(cursor.getString(23));
        model.setBid_for_featured_placemen(cursor.getString(24));
        model.setAdd_delete(cursor.getString(25));
        model.setPending_quantity(cursor.getString(26));
        model.setFulfillment_channel(cursor.getString(27));

        // A NULL image leaves the model's image unset instead of storing an empty array.
        if (!cursor.isNull(28)) model.setImage(cursor.getBlob(28));

        return model;
    }

    /**
     * Returns a cursor already on the matching row, or null when the id is -1 or no row exists;
     * the caller owns that cursor and must close it. The numeric id is joined into the SQL text.
     */
    public Cursor cursorLoadProductWithID(long id) {
        Cursor c = null;
        if (id != -1) {
            String execstr =
                    "Select * FROM " + InventorySQLLiteHelper.TABLE_INVENTORY
                            + " WHERE " + InventorySQLLiteHelper.COLUMN_ID + "="
                            + id;
            c = database.rawQuery(execstr, null);
            if (c != null && c.getCount() > 0) {
                // A failing moveToFirst despite a positive count is treated as no row, and the
                // cursor is closed before null is returned.
                if (!c.moveToFirst()) {
                    c.close();
                    c = null;
                }
            } else {
                if (c != null) c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * Bound parameters wrapped in % give a substring match that ignores case on asin1 and
     * seller_sku, so asin B00X with seller SKU1 also matches a row whose seller_sku is SKU10. With
     * several matches the first row returned is used, and no ORDER BY fixes which one.
     */
    public long getIDForProductWithAsin(String asin, String seller) {
        long id = -1;
        if (asin != null && seller != null) {
            String execstr =
                    "Select " + InventorySQLLiteHelper.COLUMN_ID + " FROM "
                            + InventorySQLLiteHelper.TABLE_INVENTORY + " WHERE "
                            + InventorySQLLiteHelper.COLUMN_ASIN1 + " like ? AND "
                            + InventorySQLLiteHelper.COLUMN_SELLER_SKU + " like ?";
            String[] args = new String[] {"%" + asin + "%", "%" + seller + "%"};
            Cursor c = database.rawQuery(execstr, args);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return id;
    }
}
