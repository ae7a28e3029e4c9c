/*
 * Exposes the orders database as a content provider under one authority with an orders path and an
 * orderitems path, each with an optional trailing segment. query builds SQL with
 * SQLiteQueryBuilder against the database of the application's shared OrdersDataSource and
 * registers the cursor for change notification. insert and update receive a whole Order as
 * Java-serialized bytes, made by serialize, under the ORDER_OBJECT key and rebuilt with
 * deserialize. delete removes all orders, the order matching a selection, one order by id, or the
 * items of one Amazon order id. Each write opens the shared data source and closes it again
 * afterwards. Each write that reaches its end calls notifyChange on its URI.
 */
package de.cyrilin.mwssales.Database.Orders.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.OrdersSQLLiteHelper;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class OrderDatabaseProvider extends ContentProvider {

	public static final String CONTENT_TYPE                  = "vnd.android.cursor.dir/orders";
	public static final String CONTENT_ITEM_TYPE             = "vnd.android.cursor.item/order";
	
	/**
	 * Key under which callers put serialize(order) into the ContentValues passed to insert or
	 * update.
	 */
	public static final String ORDER_OBJECT                  = "ORDER_OBJ";
	
	// Used for the URIMatcher
	private static final int ORDERS                          = 10;
	private static final int ORDER_ID                        = 20;
	private static final int ORDER_ITEMS                     = 30;
	private static final int ORDER_ITEM_AMAZONID             = 40;
	
	private static final String AUTHORITY                    = "de.cyrilin.mwssales.Database.Orders.Provider";

	private static final String BASE_PATH                    = "orders";
	private static final String BASE_ITEM_PATH               = "orderitems";
	public static final Uri CONTENT_URI                      = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	public static final Uri ITEM_CONTENT_URI                 = Uri.parse("content://" + AUTHORITY + "/" + BASE_ITEM_PATH);
	
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH,               ORDERS);
	    // The * wildcard matches any single segment, so non-numeric ids also reach ORDER_ID;
	    // delete parses the segment with Long.valueOf, which throws NumberFormatException on such
	    // input.
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/*",        ORDER_ID);
	    sURIMatcher.addURI(AUTHORITY, BASE_ITEM_PATH,          ORDER_ITEMS);
	    sURIMatcher.addURI(AUTHORITY, BASE_ITEM_PATH + "/*",   ORDER_ITEM_AMAZONID);
	}
	
	
	// database
	private OrdersSQLLiteHelper database;
	
	
	@Override
	public boolean onCreate() {
		// query, insert, delete and update all go through the application's shared
		// OrdersDataSource rather than this helper.
		database = new OrdersSQLLiteHelper(getContext());
		return true;
	}

	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		// check if the caller has requested a column which does not exists
		checkColumns(projection);
		
		// Set tables that are queried
		String tables = "orders";
		// include OrderItems
		if (selection != null && selection.indexOf("OrderItem") > 0) {
			tables += ",OrderItem";
		}
		queryBuilder.setTables(tables);
	
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case ORDERS:
				break;
			case ORDER_ID:
				// Adding the ID to the original query
				queryBuilder.appendWhere("_id=");
				// appendWhereEscapeString quotes the segment as an SQL string, so .../orders/42
				// adds _id='42' to the caller's selection.
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			case ORDER_ITEMS:
				break;
			case ORDER_ITEM_AMAZONID:
				// Adding the ID to the original query
				queryBuilder.appendWhere("amazonOrderId=");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		// The database is left open because the returned cursor still reads from it.
		datasource.openDatabase();
		Cursor cursor = queryBuilder.query(datasource.getDatabase(),
		                                  projection, selection, selectionArgs, null, null, sortOrder);
		
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(MWSSalesApplication.getSharedInstance().getContentResolver(), uri);

		return cursor;
	}

	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		
		long id = 0;
		switch (uriType) {
			case ORDERS:
				Order orderToWrite = null;
				try {
					orderToWrite = (Order) this.deserialize(values.getAsByteArray(ORDER_OBJECT));
				} catch (Exception e) {}
				
				if (orderToWrite != null) {
					OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
					datasource.openDatabase();
					// createOrder returns the stored order carrying its new id; a null result
					// throws instead of returning a URI.
					orderToWrite = datasource.createOrder(orderToWrite);
					datasource.closeDatabase();
					
					if (orderToWrite == null)
						throw new IllegalArgumentException("Can not insert Object. URI: " + uri);
					
					id = orderToWrite.getId();
				} else
					// missing or undecodable order bytes: nothing written
					return null;

				
				MWSSalesApplication.getSharedInstance().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(CONTENT_URI, id);
				
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		
		OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		int rowsDeleted = 0;
		switch (uriType) {
			case ORDERS:
				datasource.openDatabase();
				
				  // If there is no selection clause, delete all orders
			      if (selection == null) {
			    	  // Only a null selection deletes everything; an empty string goes to
			    	  // loadOrderWhere instead, and selectionArgs are ignored in both paths.
			    	  datasource.deleteAll(); 
				  } else {
					  // If there is a selection clause, delete the order matching it
					  Order order = datasource.loadOrderWhere(selection);
					  datasource.deleteOrder(order);
				  }

				datasource.closeDatabase();
				break;
				
			case ORDER_ID:
				String id = uri.getLastPathSegment();

				// A non-empty selection on an id URI deletes nothing, yet observers are still
				// notified below.
				if (TextUtils.isEmpty(selection)) {
					datasource.openDatabase();
					Order orderToDelete = datasource.loadOrder(Long.valueOf(id));
					if (orderToDelete != null)
						rowsDeleted = datasource.deleteOrder(orderToDelete); 
					datasource.closeDatabase();
				}
				break;
				
			case ORDER_ITEM_AMAZONID:
				String amazonOrderId = uri.getLastPathSegment();

				if (TextUtils.isEmpty(selection)) {
					datasource.openDatabase();
					List<OrderItem> orderItemList = datasource.loadOrderItems(amazonOrderId);
					// Items are deleted one by one, and the returned count stays 0 for this URI.
					for (OrderItem item : orderItemList)
					{
						datasource.deleteOrderItem(item); 
					}
					datasource.closeDatabase();
				}
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Runs for every matched URI, even when no row was removed.
		MWSSalesApplication.getSharedInstance().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsUpdated = 0;
		switch (uriType) {
			case ORDERS:
				// The row to change is chosen by the deserialized order's own id, not by the URI
				// or a selection.
				if (TextUtils.isEmpty(selection)) {
					
					Order orderToWrite;
					try {
						orderToWrite = (Order) this.deserialize(values.getAsByteArray(ORDER_OBJECT));
					} catch (Exception e) {
						// Undecodable bytes return -1 before any notification is sent.
						return -1;
					}
					
					if (orderToWrite != null) {
						OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
						datasource.openDatabase();
						datasource.updateOrder(orderToWrite, orderToWrite.getId());
						datasource.closeDatabase();
					}
				}
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		MWSSalesApplication.getSharedInstance().getContentResolver().notifyChange(uri, null);
		// Returns 0 whether or not an order was written.
		return rowsUpdated;
	}
	
	private void checkColumns(String[] projection) 
	{
		// The allowed projection columns are those listed by the shared data source.
		String[] available = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().allOrderColumns;
		if (projection != null) 
		{
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) 
			{
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
	
	/** Serializes an object to a byte array */
	  public static byte[] serialize(Object obj) throws IOException {
	      ByteArrayOutputStream out = new ByteArrayOutputStream();
	      ObjectOutputStream os = new ObjectOutputStream(out);
	      // Standard Java serialization, so every object reachable from obj must be Serializable
	      // or writeObject throws NotSerializableException.
	      os.writeObject(obj);
	      return out.toByteArray();
	  }
	  
	  /** Deserializes an object from a byte array */
	  public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
	      ByteArrayInputStream in = new ByteArrayInputStream(data);
	      ObjectInputStream is = new ObjectInputStream(in);
	      // readObject returns whatever class the stream names; insert and update cast it to Order
	      // inside their try blocks, so a wrong class is caught there like any other decode
	      // failure.
	      return is.readObject();
	  }
}
