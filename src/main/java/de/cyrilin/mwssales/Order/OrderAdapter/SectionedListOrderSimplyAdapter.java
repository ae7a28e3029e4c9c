/*
 * Shows orders from a cursor as compact list rows, with a header above each row that starts a new
 * purchase day giving that day's order count, item count and total amount. isSeparator compares a
 * row's day with the previous row's and records the row's position and order in shared fields.
 * bindViewProcessing reuses that stored position to restore the cursor after scanning ahead
 * through the same day. newView inflates each row once and keeps its child views in a tag holder.
 * getItem maps list positions to cursor rows, and getFilterQuery matches on buyer name or order
 * ID.
 */
package de.cyrilin.mwssales.Order.OrderAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

public class SectionedListOrderSimplyAdapter extends AbstractSectionedListCursor {
	/**
	 * Child views found once in newView and kept as the row's tag, so binding never looks them up
	 * again.
	 */
	static class OrderHolder {
		TextView txtHeader, txtHeader2, txtName, txtAmazonID, txtStatus, txtTime, txtItemsCount, txtChannel, txtAmount;
	}

	/**
	 * Order data source used to turn each cursor row into an Order.
	 */
	private OrdersDataSource helper;

	private OrderDisplayHelper displayHelper;

	/**
	 * Order at the row last checked or bound; overwritten by both isSeparator and
	 * bindViewProcessing.
	 */
	private Order actualOrder = null;

	/**
	 * Row stored by isSeparator, which bindViewProcessing later returns the cursor to, so both
	 * must run for the same row in that order.
	 */
	private int position = 0;

	public SectionedListOrderSimplyAdapter(Context context, Cursor orderCursor) {
		super(context, orderCursor);
	}

	@Override
	public View newView(Context context, Cursor orderCursor, ViewGroup orderParent) {
		View orderView = LayoutInflater.from(context).inflate(R.layout.order_item_list_simple_row, orderParent, false);
		OrderHolder holder = new OrderHolder();
		holder.txtHeader = (TextView) orderView.findViewById(R.id.txtHeader);
		holder.txtHeader2 = (TextView) orderView.findViewById(R.id.txtHeaderRight);

		holder.txtName = (TextView) orderView.findViewById(R.id.txtName);
		holder.txtAmazonID = (TextView) orderView.findViewById(R.id.txtAmazonID);
		holder.txtStatus = (TextView) orderView.findViewById(R.id.txtStatus);

		// The generic right-hand ids carry time, item count, channel and amount, in that order.
		holder.txtTime = (TextView) orderView.findViewById(R.id.rightText1);
		holder.txtItemsCount = (TextView) orderView.findViewById(R.id.rightText2);
		holder.txtChannel = (TextView) orderView.findViewById(R.id.rightText3);
		holder.txtAmount = (TextView) orderView.findViewById(R.id.rightText4);
		orderView.setTag(holder);
		return orderView;
	}

	@Override
	protected void config() {
		this.helper = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		displayHelper = new OrderDisplayHelper();
	}

	@Override
	protected Boolean isSeparator(Cursor c) {
		// Without a cursor there is nothing to compare, so no header is shown.
		if (c == null) {
			return false;
		}

		position = c.getPosition();
		actualOrder = helper.cursorToOrder(c);
		if (actualOrder != null) {
			// Peeks at the previous row and moves back, so the caller's cursor ends on the row it
			// passed in.
			c.moveToPosition(position - 1);
			Order beforeOrder = helper.cursorToOrder(c);
			c.moveToPosition(position);

			XMLGregorianCalendar beforeOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(beforeOrder.getPurchaseDate());
			XMLGregorianCalendar actualOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(actualOrder.getPurchaseDate());

			// Year, month and day are compared after the timezone offset. An order at 23:30
			// followed by one at 00:10 of the next day starts a new header.
			if (beforeOrderPurchaseDate.getYear() != actualOrderPurchaseDate.getYear()
					|| beforeOrderPurchaseDate.getMonth() != actualOrderPurchaseDate.getMonth()
					|| beforeOrderPurchaseDate.getDay() != actualOrderPurchaseDate.getDay()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void bindViewProcessing(Boolean needSeparator, Cursor cursor, View orderView) {
		OrderHolder holder = (OrderHolder) orderView.getTag();
		actualOrder = helper.cursorToOrder(cursor);
		if (actualOrder != null) {
			// Example: this order totals 20 with 1 item, the next totals 7.50 with 3 items, and a
			// third falls on the next day. The loop stops at the third, and the header reads (2/4)
			// with the date and an amount formatted from 27.50.
			if (needSeparator) {
				double headerOrderTotalAmount = displayHelper.getSafeTotalAmount(actualOrder);
				Integer countOfOrders = 1;
				Integer countOfOrdersItems = displayHelper.countOfOrderItems(actualOrder);
				while (cursor.moveToNext()) {
					Order tempOrder = helper.cursorToOrder(cursor);
					if (tempOrder == null) {
						return;
					}
					XMLGregorianCalendar beforeOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(tempOrder.getPurchaseDate());
					XMLGregorianCalendar actualOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(actualOrder.getPurchaseDate());
					if (beforeOrderPurchaseDate.getYear() != actualOrderPurchaseDate.getYear()
							|| beforeOrderPurchaseDate.getMonth() != actualOrderPurchaseDate.getMonth()
							|| beforeOrderPurchaseDate.getDay() != actualOrderPurchaseDate.getDay()) {
						break;
					}

					// Later orders add to the sum only when they carry a total, while the first
					// order's total is used unconditionally.
					if(tempOrder.getOrderTotal() != null) {
						headerOrderTotalAmount = headerOrderTotalAmount + displayHelper.getSafeTotalAmount(tempOrder);
					}
					countOfOrders = countOfOrders + 1;
					countOfOrdersItems = countOfOrdersItems + displayHelper.countOfOrderItems(tempOrder);

				}

				// Restores the stored row, because the scan left the cursor past this day's
				// orders.
				cursor.moveToPosition(position);
				String dateString = TimeTools.dateFormat(TimeTools.toRawDate(actualOrder.getPurchaseDate()));
				String amountString = displayHelper.getFormattedAmount(headerOrderTotalAmount);

				holder.txtHeader.setText("(" + countOfOrders.toString() + "/" + countOfOrdersItems.toString() + ") " + dateString);
				holder.txtHeader.setVisibility(View.VISIBLE);
				holder.txtHeader2.setText(amountString);
				holder.txtHeader2.setVisibility(View.VISIBLE);
			} else {
				holder.txtHeader.setVisibility(View.GONE);
				holder.txtHeader2.setVisibility(View.GONE);
			}

			// Each getter is named by string, with a fallback of the unknown-value text in
			// parentheses.
			holder.txtName.setText(displayHelper.getSafeString(actualOrder, "getBuyerName",
					"(" + MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value) + ")"));

			holder.txtAmazonID.setText(displayHelper.getSafeString(actualOrder, "getAmazonOrderId",
					"(" + MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value) + ")"));

			holder.txtStatus.setText(actualOrder.getOrderStatus().translate());
			holder.txtTime.setText(TimeTools.timeFormat(TimeTools.toRawDate(actualOrder.getPurchaseDate())));
			holder.txtChannel.setText(actualOrder.getFulfillmentChannel().toString() + " (" + displayHelper.getAccountCountry() + ")");

			// The display helper formats the order total and the item count straight into their
			// views.
			displayHelper.setupTotalOrderDisplay(actualOrder.getOrderTotal(), holder.txtAmount);
			displayHelper.setupCountOfOrderItems(actualOrder, holder.txtItemsCount);

		}
	}

	@Override
	public Object getItem(int position) {

		Cursor cursor = getCursor();
		// List position n maps to cursor row n - 1, so position 5 reads row 4.
		int new_position = position - 1;
		if (cursor == null) {
			return null;
		}
		// Any exception while moving the cursor or reading the order is logged with its message,
		// and the method then returns null.
		try {
			if (cursor.moveToPosition(new_position)) {
				return helper.cursorToOrder(cursor);
			}
		} catch (Exception e) {
			Log.d(SectionedListOrderSimplyAdapter.class.getSimpleName(), e.getMessage());
		}
		return null;
	}

	@Override
	public String getFilterQuery(String constraint) {
		// quotes are doubled so the filter stays inside the SQL string literal
		String escaped = constraint != null ? constraint.replace("'", "''") : null;
		// Matches buyer name or order ID only, without joining item titles. A null constraint
		// becomes the text null in both patterns.
		return "buyerName like '%" + escaped + "%' OR amazonOrderId like '%" + escaped + "%'";
	}

}
