/*
 * Shows the details of one order item as a list and, when a matching inventory record exists, adds
 * a section with that record's fields. The options menu opens the item's product page or, for
 * products on the DEFAULT fulfillment channel, asks for a new stock quantity. setOrderItem must
 * run before onActivityCreated, because the adapter is built from both orderItem and product. A
 * quantity change updates product, then runs SendFeedReport in the background. That task submits
 * the quantity through ReportHelper, writes the product back to the inventory database and reports
 * either an error dialog or a rebuilt list.
 */
package de.cyrilin.mwssales.Order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.AmazonWWWIntentStarter;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.Validation.Filter.QuantityNumericRangeFilter;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

public class OrderListItemDetail extends SherlockListFragment implements RootActivity.Callbacks{
	
	/**
	 * Source of every row in the order section; createOrderItemDetailArray shows an empty list
	 * while it is null.
	 */
	private OrderItem orderItem;
	/**
	 * Inventory record matched to orderItem, or null. SendFeedReport reads it through its context
	 * field and writes it to the database, so both share this one object.
	 */
	public Inventory1 product;
	private SimpleDetailAdaper mAdapter;
	/**
	 * At most one quantity task is kept; a new request cancels the previous one before replacing
	 * it.
	 */
	private SendFeedReport sendFeedReportAsync = null;
	
	// Menu Callbacks:
	private static final int MENU_WWW = 20;
	private static final int MENU_WWW_AMAZON = 0;
	
	private static final int MENU_PRICE = 1;
	/**
	 * Menu ids are compared in onOptionsItemSelected; MENU_QUANTITY is offered only when product
	 * qualifies in onCreateOptionsMenu.
	 */
	private static final int MENU_QUANTITY = 2;
	
	/**
	 * Looks up the inventory row whose ASIN and seller SKU match the item and converts its cursor
	 * into product. A returned id of -1 means no match, and the lookup is skipped. Any exception
	 * sets product to null, which hides both the inventory section and the quantity menu entry.
	 */
	public void setOrderItem(OrderItem mOrderItem) {
		this.orderItem = mOrderItem;
		
		try {
			MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
			long productID = MWSSalesApplication.getSharedInstance().getInventoryDataSource().getIDForProductWithAsin(this.orderItem.getASIN(), this.orderItem.getSellerSKU());
			if(productID != -1 ) {
				Cursor mycursor = MWSSalesApplication.getSharedInstance().getInventoryDataSource().cursorLoadProductWithID(productID);
				this.product = MWSSalesApplication.getSharedInstance().getInventoryDataSource().cursorToInventory1(mycursor);
			}
			MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
		} catch (Exception ex) {
			// Concatenating with an empty string keeps the logged text non-null even when the
			// exception has no message.
			Log.e("OrderListItemDetail", ""+ex.getMessage());
			this.product = null;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Builds the rows from orderItem and product, so both must already be set by setOrderItem
        // at this point.
        this.updateAdapter();
        
        setListAdapter(mAdapter);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
	}
	
	/**
	 * Replaces the whole adapter instead of editing rows, so every value, including a just-changed
	 * quantity, is read again from orderItem and product.
	 */
	private void updateAdapter() {
		this.mAdapter = createOrderItemDetailArray(this.orderItem);
        if(this.mAdapter != null) {
            setListAdapter(this.mAdapter);
            this.mAdapter.notifyDataSetChanged();
        }
	}
	
	@Override
	public void onBackPressedCallback(){
		
	}
	
	@Override
	public void cleanFragment(){
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		if (menu != null){
	        // Clearing first removes items added earlier, so the menu holds only the entries below
	        // each time it is built.
	        menu.clear();
	        
	        if(this.product != null) {
	        	String fulfillmentChannel = this.product.getFulfillment_channel();
	        	// The comparison ignores case, so "default" also qualifies; any other channel, or
	        	// a null one, gets no quantity entry.
	        	if(fulfillmentChannel != null && fulfillmentChannel.equalsIgnoreCase("DEFAULT")) {
	        		menu.add(Menu.NONE, MENU_QUANTITY, Menu.NONE, 
	  	        		getString(R.string.text_change_quantity)+" ("+getString(R.string.titel_inventory)+")")
	  	        	    .setShowAsActionFlags(0);
	        	}
	        }
	        
	        menu.add(Menu.NONE, MENU_WWW_AMAZON, Menu.NONE, 
	        		"WWW")
	        	    .setShowAsActionFlags(0);
		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
		    case MENU_WWW_AMAZON:
		    	// Opens the product page for the item's ASIN, not for the inventory record.
		    	AmazonWWWIntentStarter.showProduct(this.getActivity(), this.orderItem.getASIN());
		        break;
		    case MENU_QUANTITY:
		    	{
					final EditText inputQuantity = new EditText(getActivity());
					inputQuantity.setText(this.product.getQuantity());
					// Input is restricted by QuantityNumericRangeFilter with the bounds 0 and
					// 999999.
					inputQuantity.setFilters(new InputFilter[] {
				        new QuantityNumericRangeFilter(0, 999999)
				    });
					
					new AlertDialog.Builder(getActivity())
					    .setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_quantity_change))
					    .setView(inputQuantity)
					    .setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	try {
					        		String value = inputQuantity.getText().toString();
					        		
					        		OrderListItemDetail.this.hideKeyboard();
					        		
					        		// The new value is stored on product before sending, because
					        		// the background task reads the quantity from this same
					        		// object; a failed feed gives it back the old one.
					        		final String oldQuantity = OrderListItemDetail.this.product.getQuantity();
					        		OrderListItemDetail.this.product.setQuantity(value);
										
									if (OrderListItemDetail.this.sendFeedReportAsync != null && OrderListItemDetail.this.sendFeedReportAsync.isCancelled() == false) {
										OrderListItemDetail.this.sendFeedReportAsync.cancel(true);
									}
									
									// onPostExecute runs on the UI thread. A null message means
									// success and rebuilds the list so the new quantity shows;
									// otherwise the message appears in a dialog.
									OrderListItemDetail.this.sendFeedReportAsync = new OrderListItemDetail.SendFeedReport(){
										@Override
										protected void onPostExecute(String errorMessage){
											if(errorMessage != null) {
												OrderListItemDetail.this.product.setQuantity(oldQuantity);
												OrderListItemDetail.this.showInfoDialog(errorMessage);
											} else {
												try {
													OrderListItemDetail.this.updateAdapter();
												} catch (Exception ex) {
													Log.e("OrderListItemDetail", ""+ex.getMessage());
												}
											}
										}
									};
									// Context and flag must be set before execute, since
									// onPreExecute and doInBackground read both. Without setFlag,
									// the flag stays -1 and doInBackground returns the
									// unknown-feed error.
									OrderListItemDetail.this.sendFeedReportAsync.setContext(OrderListItemDetail.this);
									OrderListItemDetail.this.sendFeedReportAsync.setFlag(OrderListItemDetail.SendFeedReport.CHANGE_QUANTITY_RESPONSE);
									OrderListItemDetail.this.sendFeedReportAsync.execute(new Inventory1[] { OrderListItemDetail.this.product });
					        	} catch (Exception ex) {
					        		Log.e("OrderListItemDetail", ""+ex.getMessage());
					        	}
					        };
					    })
					    .setNegativeButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					            dialog.dismiss();
					        }
					    })
						.show();
				}
		        break;
		    default:
		        break;
	    }
	    // The superclass result is returned even when the item was handled above.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a message with a single OK button; used for errors returned by the quantity task.
	 */
	public void  showInfoDialog(String message) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getActivity());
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
	 * Builds the rows in a fixed order: the order item's title, ids, prices and quantities, then
	 * optional condition, gift, tax and discount rows, then the inventory section. A null item
	 * yields an empty adapter. getSafeString is given the getter name as a string plus a fallback
	 * text.
	 */
	private SimpleDetailAdaper createOrderItemDetailArray(OrderItem item){
		SimpleDetailAdaper adapter = new SimpleDetailAdaper(this.getActivity());
		if(item != null) {
			String noStr = MWSSalesApplication.getSharedInstance().getResources().getString(R.string.button_no);
			
			OrderDisplayHelper displayHelper = new OrderDisplayHelper();
			
			adapter.addTitel(MWSSalesApplication.getSharedInstance().getResources().getString(R.string.titel_items));
			adapter.addKeyValue(item.getASIN(),displayHelper.getSafeString(item, "getTitle",""), 3);
			adapter.addKeyValue(getString(R.string.item_detail_asin), displayHelper.getSafeString(item, "getASIN",""));
			adapter.addKeyValue(getString(R.string.item_detail_sku), displayHelper.getSafeString(item, "getSellerSKU",""));
			adapter.addKeyValue(getString(R.string.item_detail_price),
						displayHelper.getPrice(item.getItemPrice(),MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value)));
			
			
			adapter.addKeyValue(getString(R.string.item_detail_shipping_price),CurrencyHelper.getPrice(item.getShippingPrice()));
			adapter.addKeyValue(getString(R.string.item_detail_quantity_ordered), ""+item.getQuantityOrdered());
			adapter.addKeyValue(getString(R.string.item_detail_quantity_shipped), ""+item.getQuantityShipped());
			
			// Condition rows appear only when the item has the value set, and the raw id is shown
			// through its translation.
			if (item.isSetConditionId() == true) {
				String conditional = displayHelper.getSafeString(item, "getConditionId", noStr);
				conditional = displayHelper.getConditionalTranslation(conditional);
				
				adapter.addKeyValue(getString(R.string.item_detail_conditionalid), conditional);
			}
			
			if (item.isSetConditionSubtypeId() == true) {
				String conditional = displayHelper.getSafeString(item, "getConditionSubtypeId", noStr);
				conditional = displayHelper.getSubConditionalTranslation(conditional);
				
				adapter.addKeyValue(getString(R.string.item_detail_conditionalid_sub), conditional);
			}
			
			// Each optional group has its own try block. An exception skips the rest of that
			// group, keeps the rows already added and still lets the later groups run.
			try {
				if(item.getGiftMessageText() != null && item.getGiftMessageText().length() > 0) {
					adapter.addKeyValue(getString(R.string.item_detail_gift_message),displayHelper.getSafeString(item, "getGiftMessageText",noStr));
				}
				if(item.getGiftWrapLevel() != null && item.getGiftWrapLevel().length() > 0) {
					adapter.addKeyValue(getString(R.string.item_detail_gift_wrap_level),displayHelper.getSafeString(item, "getGiftWrapLevel",noStr));
				}
				if (item.isSetGiftWrapPrice() == true){
					adapter.addKeyValue(getString(R.string.item_detail_gift_price),displayHelper.getPrice(item.getGiftWrapPrice(),noStr));
				}
				if (item.isSetGiftWrapTax() == true){
					adapter.addKeyValue(getString(R.string.item_detail_gift_tax),displayHelper.getPrice(item.getGiftWrapTax(), noStr));
				}
			} catch (Exception ex) {}
			
			try {
				if (item.isSetItemTax() == true){
					adapter.addKeyValue(getString(R.string.item_detail_item_tax),displayHelper.getPrice(item.getItemTax(), noStr));
				}
				if (item.isSetShippingTax() == true){
					adapter.addKeyValue(getString(R.string.item_detail_item_shipping_tax),displayHelper.getPrice(item.getShippingTax(), noStr));
				}
			} catch (Exception ex) {}
			
			try {
				if (item.isSetShippingDiscount() == true){
					adapter.addKeyValue(getString(R.string.item_detail_shipping_discount),displayHelper.getPrice(item.getShippingDiscount(), noStr));
				}
				if (item.isSetPromotionDiscount() == true){
					adapter.addKeyValue(getString(R.string.item_detail_promotion_discount),displayHelper.getPrice(item.getPromotionDiscount(), noStr));
				}
			} catch (Exception ex) {}
			
			
			if(this.product != null ) {
				// The stored condition is a 1-based number into this array, so "1" shows
				// conditionNames[0]. A non-numeric or out-of-range value throws, is caught, and the
				// raw stored text is shown instead.
				String [] conditionNames = this.getResources().getStringArray(R.array.inventory_item_condition);
				String item_condition = this.product.getItem_condition();
				try {
					Integer position = Integer.valueOf(item_condition) - 1;
					item_condition = conditionNames[position];
				} catch (Exception ex) {}
				
				
				OrderDisplayHelper helper = new OrderDisplayHelper();
				
				adapter.addEmpty();
				adapter.addTitel(MWSSalesApplication.getSharedInstance().getResources().getString(R.string.titel_inventory));
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_product_id), this.product.getProduct_id());
				// The inventory price is prefixed with the account currency, e.g. the currency
				// code, a space, then the formatted price.
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_price), helper.getAccountCurrency()+" "+CurrencyHelper.getFormatPrice(this.product.getPrice()));
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_quantity), this.product.getQuantity());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_fulfillment_chanel), this.product.getFulfillment_channel());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_pending_quantity), this.product.getPending_quantity());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_condition), item_condition);
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_note), this.product.getItem_note());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_open_date), this.product.getOpen_date());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_marketplace_item), this.product.getItem_is_marketplace());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_international), this.product.getWill_ship_internationally());
				adapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_description), this.product.getItem_description(),2);
			}
		}
		return adapter;
	}
	
	/**
	 * Does nothing when the fragment is detached and getActivity returns null.
	 */
	public void hideKeyboard() {
		RootActivity root = (RootActivity) getActivity();
		if (root != null) {
			root.hideKeyboard();
		}
	}
	
	/**
	 * Being static, the task holds no implicit reference to the fragment; it reaches the fragment
	 * only through context, which setContext must supply.
	 */
	private static class SendFeedReport extends AsyncTask<Inventory1, Void, String> {
		private ProgressDialog processDialog = null;
		
		private OrderListItemDetail context;
		public static final int CHANGE_QUANTITY_RESPONSE = 1;
		
		private int flag = -1;
		
		/**
		 * onCancelled sets this to false when the task is cancelled.
		 */
		private Boolean running = true;
		
		public void setContext(OrderListItemDetail context){
			this.context = context;
		}
		
		public void setFlag(int flag){
			this.flag = flag;
		}
		
		@Override
		protected void onPreExecute() {
			// Generic title, replaced by the quantity-specific one when flag is
			// CHANGE_QUANTITY_RESPONSE.
			String titel = this.context.getString(R.string.text_processing);
			
			if(CHANGE_QUANTITY_RESPONSE == this.flag) {
				titel = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_change_quantity_waiting);
			} 
			
			processDialog = new ProgressDialog(this.context.getActivity());
			processDialog.setTitle(titel);
			processDialog.setMessage(this.context.getString(R.string.text_sending));
			// Back or outside touches cannot close the dialog; only its Cancel button does, and
			// that button also cancels the task with interruption.
			processDialog.setCancelable(false);
	    	processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendFeedReport.this.cancel(true);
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
		protected String doInBackground(Inventory1... params) {
			String errorMessage = null;
			Inventory1 info = params[0];
			
			ReportHelper helper = new ReportHelper();
			try {
				switch(this.flag){
					case CHANGE_QUANTITY_RESPONSE:
						// Integer.valueOf throws on a non-numeric quantity, which jumps to the
						// catch below before anything is sent and gives the quantity error.
						boolean result = helper.setQuantity(Integer.valueOf(info.getQuantity()),info.getSeller_sku());
						if(!result) {
							errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_quantity);
						}
						break;
					default:
						errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_unkown);
						break;
				}
				// Saving only after the feed succeeds keeps the local database from holding a
				// quantity that was not submitted.
				if (errorMessage == null) {
					MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
					MWSSalesApplication.getSharedInstance().getInventoryDataSource().updateProductWithID(this.context.product, this.context.product.getId());
					MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
				}
			}
			catch (Exception ex) {
				de.cyrilin.mwssales.Common.Log.d("OrderListItemDetail", ex.getMessage());
				errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_quantity);
			}
			if(this.processDialog != null) {
				this.processDialog.dismiss();
			}
			
			return errorMessage;
		}
	}
}
