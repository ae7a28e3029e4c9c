/*
 * Serves the inventory SQLite table through Android's content resolver, routing "products" URIs to
 * the whole list and "products/<number>" URIs to one row. Writes carry an Inventory1 serialized
 * into the ContentValues byte array under INVENTORY_OBJECT, and deserialize rebuilds it while
 * refusing any other class. Every operation reaches the database through the application's shared
 * InventoryDataSource: delete, insert and update open it and close it around their call, while
 * query only opens it if needed and leaves it open for the returned cursor. Successful writes call
 * notifyChange on the URI, which reaches the cursors that query registered for that URI.
 */
package de.cyrilin.mwssales.Database.Inventory.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.Database.Inventory.InventorySQLLiteHelper;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class InventoryProvider extends ContentProvider {
    // used for the UriMatcher
    private static final int INVENTORY_LIST = 1;
    /**
     * Match code for a single row, addressed as "products/<number>".
     */
    private static final int INVENTORY_ONE = 2;

    public static final String AUTHORITY = "de.cyrilin.mwssales.Database.Inventory.Provider.Inventory";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/products");

    private static final UriMatcher sUriMatcher;

    /**
     * ContentValues key whose byte array holds an Inventory1 produced by serialize.
     */
    public static final String INVENTORY_OBJECT = "INVENTORY_OBJ";

    static {
        /* code returned when no match is found */
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The bare collection path maps to INVENTORY_LIST.
        sUriMatcher.addURI(AUTHORITY, "products", INVENTORY_LIST);
        // "#" only matches digits, so "products/42" gives INVENTORY_ONE while "products/abc" gives
        // NO_MATCH and the operations throw IllegalArgumentException.
        sUriMatcher.addURI(AUTHORITY, "products/#", INVENTORY_ONE);
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; each operation fetches the data source from the application
        // instance when it runs.
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a null uri nothing is matched, nothing is notified and 0 is returned.
        int uriType = 0;
        int rowsDeleted = 0;
        if (uri != null) {
            uriType = sUriMatcher.match(uri);
            String id;
            switch (uriType) {
                case INVENTORY_LIST:
                    MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
                    rowsDeleted = MWSSalesApplication.getSharedInstance().getInventoryDataSource().deleteInventory();
                    MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
                    break;
                case INVENTORY_ONE:
                    id = uri.getPathSegments().get(1);
                    MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
                    rowsDeleted = MWSSalesApplication.getSharedInstance().getInventoryDataSource().deleteProduct(Long.valueOf(id));
                    MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Reached only for a matched URI, since unknown ones threw above.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection URI can be inserted into; a row URI falls to the default branch and
        // throws.
        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case INVENTORY_LIST:
                Uri _uri = null;
                Inventory1 productToWrite = null;
                try {
                    // A missing key or a rejected class ends up in the catch, which leaves
                    // productToWrite null, so insert returns null without touching the database.
                    productToWrite = (Inventory1) deserialize(values.getAsByteArray(InventoryProvider.INVENTORY_OBJECT));
                } catch (Exception e) {
                }
                if (productToWrite != null) {
                    InventoryDataSource datasource = MWSSalesApplication.getSharedInstance().getInventoryDataSource();
                    datasource.openDatabase();
                    // The returned object is used rather than the one passed in, since its id is
                    // needed for the new URI.
                    productToWrite = datasource.createInventory(productToWrite);
                    datasource.closeDatabase();
                    if (productToWrite != null) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI, productToWrite.getId());
                        getContext().getContentResolver().notifyChange(_uri, null);
                    } else {
                        throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
                    }
                }
                return _uri;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortInventory) {
        // Using SQLiteQueryBuilder instead of query() method
        Cursor cursor = null;
        // The builder combines the table, the optional id restriction and the caller's selection
        // into one statement.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Set the table
        queryBuilder.setTables(InventorySQLLiteHelper.TABLE_INVENTORY);

        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case INVENTORY_LIST:
                break;
            case INVENTORY_ONE:
                // Adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The database is opened only if not yet open and is left open afterwards, because the
        // returned cursor still reads from it.
        if (!MWSSalesApplication.getSharedInstance().getInventoryDataSource().isDatabase()) {
            MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
        }
        try {
            // Any failure here is logged and the method returns null, so callers must handle a
            // null cursor.
            cursor = queryBuilder.query(MWSSalesApplication.getSharedInstance().getInventoryDataSource().getDatabase(), projection, selection, selectionArgs, null, null, sortInventory);
            // make sure that potential listeners are getting notified
            cursor.setNotificationUri(MWSSalesApplication.getSharedInstance().getContentResolver(), uri);
        } catch (Exception e) {
            Log.e("InventoryProvider", "" + e.getMessage());
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = 0;
        int rowsUpdated = 0;
        if (uri != null) {
            uriType = sUriMatcher.match(uri);
            switch (uriType) {
                case INVENTORY_ONE:
                    try {
                        String id = uri.getPathSegments().get(1);
                        // A missing or rejected object or an invalid id throws into the catch
                        // below, where it is logged instead of reaching the caller.
                        Inventory1 productToWrite = (Inventory1) deserialize(values.getAsByteArray(InventoryProvider.INVENTORY_OBJECT));
                        if (productToWrite != null) {
                            MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
                            MWSSalesApplication.getSharedInstance().getInventoryDataSource().updateProductWithID(productToWrite, Long.valueOf(id));
                            // Observers are notified while the database is still open, before
                            // closeDatabase.
                            MWSSalesApplication.getSharedInstance().getContentResolver().notifyChange(uri, null);
                            MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
                        }
                    } catch (Exception e) {
                        Log.d("InventoryProvider", e.getMessage());
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return rowsUpdated;
    }

    /**
     * Produces the byte array that callers put into ContentValues under INVENTORY_OBJECT for
     * insert and update.
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * A null array, as when the key is absent, throws before reading, and insert and update catch
     * that.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only Inventory1 and byte[] (its image) are let through; any other class named in
                // the stream throws InvalidClassException before it is loaded.
                if (!name.equals(Inventory1.class.getName()) && !name.equals(byte[].class.getName())) {
                    throw new InvalidClassException(name, "Unexpected serialized class");
                }
                return super.resolveClass(desc);
            }
        };
        return is.readObject();
    }
}
