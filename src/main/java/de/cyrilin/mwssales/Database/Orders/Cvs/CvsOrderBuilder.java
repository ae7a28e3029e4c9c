/*
 * Builds a comma-separated export of every stored order on a background task while a progress
 * dialog shows how far it has got. onPreExecute shows the dialog; doInBackground calls
 * getCVS(","), which opens the shared order database, walks the all-orders cursor and appends one
 * quoted row per order after a header row. Order items come from the local database first, with a
 * network load as the fallback. Each visited row publishes one progress step. The cancel button
 * cancels the task, and getCVS then stops at the next row and returns null after closing the
 * cursor and database.
 */
package de.cyrilin.mwssales.Database.Orders.Cvs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Address;
import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.util.Date;
import java.util.List;

public class CvsOrderBuilder extends AsyncTask<String, Integer, String>{

	private ProgressDialog processDialog               = null;
	/**
	 * Cleared only by onCancelled; getCVS reads it once per row.
	 */
	private Boolean        running              = true;
	private Context        context              = null;
	/**
	 * Created on the first network fallback and reused for every later order in the same export.
	 */
	private OrderItemLoaderHelper orderHelper   = null;

	
	public CvsOrderBuilder(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * getCVS calls processDialog.setMax without a null check whenever the cursor is non-null, so
	 * it needs this method to have run first.
	 */
	protected void onPreExecute() {
        //run on ui thread 
		processDialog = new ProgressDialog(context);
        processDialog.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_export_cvs));
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // getCVS replaces this with the order count, so with 40 orders the bar reaches 40 after
        // the 40th step of 1.
        processDialog.setMax(100);
        // The dialog cannot be dismissed with the back key, so the negative button is the only way
        // to stop the export.
        processDialog.setCancelable(false);
        processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) makes isCancelled() return true at once, which the loop in getCVS
				// checks before each row.
				cancel(true);
		        dialog.dismiss();
			}
        });
        processDialog.show();
     }
	
	@Override
	protected void onCancelled() {
		this.running = false;
	}

	@Override
	protected String  doInBackground(String... params) 
	{
		String cvs = getCVS(",");
		
		if (processDialog != null)
			processDialog.dismiss();
		
		// A cancelled export yields null here rather than a partial CSV.
		return cvs;
	}
	
	@Override
     protected void onProgressUpdate(Integer... values) 
	{
		processDialog.incrementProgressBy(values[0]);
     }
	
	
	
	public String getCVS(String separator) 
	{
		// The header has 16 columns, and each data row appends exactly 16 fields in the same
		// order.
		StringBuffer buffy = new StringBuffer();
		buffy.append("AmazonID").append(separator);
		buffy.append("Name").append(separator);
		buffy.append("Date").append(separator);
		buffy.append("Status").append(separator);
		buffy.append("Phone").append(separator);
		buffy.append("EMail").append(separator);
		buffy.append("Amount").append(separator);
		buffy.append("Shipped").append(separator);
		buffy.append("Unshipped").append(separator);
		buffy.append("AddressLine1").append(separator);
		buffy.append("AddressLine2").append(separator);
		buffy.append("AddressLine3").append(separator);
		buffy.append("City").append(separator);
		buffy.append("Country").append(separator);
		buffy.append("District").append(separator);
		buffy.append("Items(QuantityOrdered/QuantityShipped/Asin)").append("\n");
				
		// Both exits below, the cancel return and the normal end, close the database opened here.
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
		
		Cursor cursor = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().getAllOrdersCursor();
		
		if (cursor != null)
		{
			processDialog.setMax(cursor.getCount());
			
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{  
				// onCancelled runs only after this method returns, so the task's own flag is asked too.
				if (!running || isCancelled()) {
					cursor.close();
					MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();
					return null;
				}
				
				// Progress is published before any skip check, so skipped orders still advance the
				// bar and it ends full.
				this.publishProgress(1);
				
				String     amazonID      = cursor.getString(1);
				String     orderDate     = cursor.getString(3);
				String     orderStatus   = cursor.getString(5);
				long    	addressID    = cursor.getLong(10);
				long 		amountID     = cursor.getLong(11);
				
				String     eMail         = cursor.getString(17);
				String     buyerName     = cursor.getString(18);
				
				int        numShipped    = cursor.getInt(12);
				int        numUnshipped  = cursor.getInt(13);
				
				List<OrderItem> items = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadOrderItems(amazonID);
				
			    if (items==null || items.size()==0) {
			    	// The fallback returns null while the helper is busy, and such an order is
			    	// then left out of the export.
			    	items = loadOrderItemFromInternet(amazonID);
			    }
				
				if (items==null || items.size()==0) {
					cursor.moveToNext();
					continue;
				}

				// Two items give one quoted field such as "(2/1/A1) First (1/0/A2) Second ", with
				// quotes in titles doubled.
				String itemlist = "\"";
				for (OrderItem item : items) {
					itemlist += "(" + item.getQuantityOrdered() + "/" + item.getQuantityShipped() + "/" + item.getASIN() + ") " + escapeQuotes(item.getTitle()) + " ";
				}
				itemlist += "\"";

				
				// Orders whose amount id or address id is not positive, or that have no date, are
				// skipped without output.
				if (amountID <=0 || addressID <= 0 || orderDate==null || items == null || items.size()<=0) 
				{
					cursor.moveToNext();
					continue;
				}
				
				Money amount = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadMoney(amountID);
				Address  address = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadAddress(addressID);
				
				// A date string that cannot be parsed skips the order instead of writing an empty
				// date.
				XMLGregorianCalendar cal = TimeTools.stringToXMLGregorianCalendarRaw(orderDate);
				if (cal==null)
				{
					cursor.moveToNext();
					continue;
				}
				
				Date orderDateD = TimeTools.toRawDate(cal);
				String orderDateStr = TimeTools.dateAndTimeFormat(orderDateD);

				
				buffy.append(amazonID).append(separator);
				// Text fields are wrapped in quotes so commas inside them do not split columns;
				// the id and the two counts are written bare.
				buffy.append("\"").append(escapeQuotes(buyerName)).append("\"").append(separator);
				buffy.append("\"").append(orderDateStr).append("\"").append(separator);
				buffy.append("\"").append(orderStatus).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(address.getPhone())).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(eMail)).append("\"").append(separator);
				// Currency and amount share one field, for example "EUR 12.50".
				buffy.append("\"").append(amount.getCurrencyCode() + " " + amount.getAmount()).append("\"").append(separator);
				buffy.append(numShipped).append(separator);
				buffy.append(numUnshipped).append(separator);
				buffy.append("\"").append(escapeQuotes(address.getAddressLine1())).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(address.getAddressLine2())).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(address.getAddressLine3())).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(address.getCity())).append("\"").append(separator);
				// The Country column holds the country code followed by the county, separated by a
				// space.
				buffy.append("\"").append(address.getCountryCode()).append(" ").append(escapeQuotes(address.getCounty())).append("\"").append(separator);
				buffy.append("\"").append(escapeQuotes(address.getDistrict())).append("\"").append(separator);
				buffy.append(itemlist).append("\n");
				
				cursor.moveToNext(); 
			}
			
			cursor.close();
		}
		
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();
		
		return buffy.toString();
	}

	
	/** A quote inside a quoted CSV field is written twice. */
	private static String escapeQuotes(String value) {
		// String.valueOf turns a null field into the text null; a value a"b becomes a""b.
		return String.valueOf(value).replace("\"", "\"\"");
	}


	/**
	 * Returns null when the helper is already busy, so the caller treats that order as having no
	 * items.
	 */
	private List<OrderItem> loadOrderItemFromInternet(String amazonID) {
		List<OrderItem> orderitemlist = null;
		
		 	if (orderHelper==null) {
			 orderHelper = new OrderItemLoaderHelper();
		 	}
		 
		 	if (!orderHelper.isBusy()) {
		 		orderitemlist = orderHelper.loadOrderItems(amazonID);
		 	}
		 
		 	return orderitemlist;
	}
	
	
}
