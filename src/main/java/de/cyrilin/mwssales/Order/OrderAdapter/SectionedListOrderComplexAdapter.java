/*
 * Binds a cursor of orders to list rows and shows a day header above each row for which
 * isSeparator reports a new purchase day. isSeparator compares a row's purchase day with the
 * previous row's, and stores the row's position and order in shared fields. bindViewProcessing
 * uses that stored position to put the cursor back after scanning ahead through the same day,
 * adding up amounts, order counts and item counts for the header. newView inflates each row once
 * and keeps its child views in a tag holder. getItem and getFilterQuery serve lookups and text
 * filtering against the same order data source.
 */
package de.cyrilin.mwssales.Order.OrderAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.Background.OrderItemLoader;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

public class SectionedListOrderComplexAdapter extends AbstractSectionedListCursor {

	private OrderDisplayHelper displayHelper;

	private OrdersDataSource helper;

	/**
	 * Holds the row's child views, found once in newView and stored as the view's tag, so binding
	 * never searches the layout again.
	 */
	static class OrderHolder {

		TextView txtHeader;

		TextView txtHeader2;

		TextView txtTitle;

		TextView subTitle;

		TextView subTitle2;

		TextView rightText1;

		TextView rightText2;

		TextView rightText3;

		TextView rightText4;

		TextView rightText5;

	}

	/**
	 * Order at the row last checked or bound; isSeparator and bindViewProcessing both overwrite
	 * it.
	 */
	private Order actualOrder = null;

	/**
	 * Cursor row recorded by isSeparator. bindViewProcessing moves the cursor back to it after
	 * scanning ahead, so isSeparator must have run for the same row first.
	 */
	private int position = 0;

	/**
	 * Fills each row's subtitle from the order ID, and its fast cache is emptied whenever the
	 * cursor is replaced.
	 */
	private OrderItemLoader orderItemLoader;

	public SectionedListOrderComplexAdapter(Context context, Cursor orderCursor) {
		super(context, orderCursor);
		orderItemLoader = new OrderItemLoader(context);
	}

	@Override
	public View newView(Context context, Cursor orderCursor, ViewGroup orderParent) {
		View orderView = LayoutInflater.from(context).inflate(R.layout.order_item_list_row, orderParent, false);
		OrderHolder holder = new OrderHolder();
		holder.txtHeader = (TextView) orderView.findViewById(R.id.txtHeader);
		holder.txtHeader2 = (TextView) orderView.findViewById(R.id.txtHeaderRight);
		holder.txtTitle = (TextView) orderView.findViewById(R.id.txtTitle);
		holder.subTitle = (TextView) orderView.findViewById(R.id.subTitle);
		holder.subTitle2 = (TextView) orderView.findViewById(R.id.subTitle2);
		holder.rightText1 = (TextView) orderView.findViewById(R.id.rightText1);
		holder.rightText2 = (TextView) orderView.findViewById(R.id.rightText2);
		holder.rightText3 = (TextView) orderView.findViewById(R.id.rightText3);
		holder.rightText4 = (TextView) orderView.findViewById(R.id.rightText4);
		holder.rightText5 = (TextView) orderView.findViewById(R.id.rightText5);
		orderView.setTag(holder);
		return orderView;
	}

	@Override
	protected void config() {
		// Shared order data source, which turns each cursor row into an Order.
		helper = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		displayHelper = new OrderDisplayHelper();
	}

	@Override
	protected Boolean isSeparator(Cursor c) {
		// The position is kept so the cursor can return here after peeking at the row before;
		// otherwise the caller's cursor would be left one row back.
		position = c.getPosition();
		actualOrder = helper.cursorToOrder(c);
		if (actualOrder != null) {
			c.moveToPosition(position - 1);
			Order beforeOrder = helper.cursorToOrder(c);
			c.moveToPosition(position);

			XMLGregorianCalendar beforeOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(beforeOrder.getPurchaseDate());
			XMLGregorianCalendar actualOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(actualOrder.getPurchaseDate());

			// Only year, month and day are compared, after the timezone offset is applied. Orders
			// at 09:00 and 23:00 of one day give false, while 23:00 and 00:30 of the next day give
			// true.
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

			// The header row scans forward while the following orders share its day. Example: this
			// order totals 10 with 2 items, the next totals 5 with 1 item, and the third falls on
			// another day. The loop stops at the third, and the header reads (2/3) with the date
			// and an amount formatted from 15.
			if (needSeparator) {

				double headerOrderTotalAmount = displayHelper.getSafeTotalAmount(actualOrder);
				Integer countOfOrders = 1;
				Integer countOfOrdersItems = displayHelper.countOfOrderItems(actualOrder);
				while (cursor.moveToNext()) {
					Order tempOrder = helper.cursorToOrder(cursor);
					XMLGregorianCalendar beforeOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(tempOrder.getPurchaseDate());
					XMLGregorianCalendar actualOrderPurchaseDate = TimeTools.XMLGregorianWithTimezoneOffset(actualOrder.getPurchaseDate());
					if (beforeOrderPurchaseDate.getYear() != actualOrderPurchaseDate.getYear()
							|| beforeOrderPurchaseDate.getMonth() != actualOrderPurchaseDate.getMonth()
							|| beforeOrderPurchaseDate.getDay() != actualOrderPurchaseDate.getDay()) {
						break;
					}

					// The first order's total is always used, while later orders add to the sum
					// only when they carry a total.
					if(tempOrder.getOrderTotal() != null) {
						headerOrderTotalAmount = headerOrderTotalAmount + displayHelper.getSafeTotalAmount(tempOrder);
					}
					countOfOrders = countOfOrders + 1;
					countOfOrdersItems = countOfOrdersItems + displayHelper.countOfOrderItems(tempOrder);

				}

				// The scan left the cursor on the first order of another day or past the end, so
				// it must return to the stored row before the rest is bound.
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

			// getSafeString receives the getter's name and a fallback built from the unknown-value
			// string in parentheses.
			holder.txtTitle.setText(displayHelper.getSafeString(actualOrder, "getAmazonOrderId",
					"(" + MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value) + ")"));
			holder.subTitle2.setText(displayHelper.getSafeString(actualOrder, "getBuyerName",
					"(" + MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value) + ")"));

			// fill the subtitle with the order item text via the loader
			orderItemLoader.DisplayText(actualOrder.getAmazonOrderId(), (TextView) orderView.findViewById(R.id.subTitle));

			// The right-hand column shows status, total, item count, purchase time, and channel
			// with the account's country.
			holder.rightText1.setText(actualOrder.getOrderStatus().translate());
			displayHelper.setupTotalOrderDisplay(actualOrder.getOrderTotal(), holder.rightText2);
			displayHelper.setupCountOfOrderItems(actualOrder, holder.rightText3);
			holder.rightText4.setText(TimeTools.timeFormat(TimeTools.toRawDate(actualOrder.getPurchaseDate())));
			holder.rightText5.setText(actualOrder.getFulfillmentChannel().toString() + " (" + displayHelper.getAccountCountry() + ")");

		}
	}

	@Override
	public Object getItem(int position) {
		Cursor cursor = getCursor();

		if (cursor == null) {
			return null;
		}

		// List position n reads cursor row n - 1; the result is null when there is no cursor or
		// that row cannot be reached.
		if (!cursor.moveToPosition(position - 1)) {
			return null;
		}

		return helper.cursorToOrder(cursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		orderItemLoader.clearFastCache();
	}

	@Override
	public String getFilterQuery(String constraint) {
		// quotes are doubled so the filter stays inside the SQL string literal
		String escaped = constraint != null ? constraint.replace("'", "''") : null;
		// Joins orders to their items by order ID and matches the text anywhere in an item title,
		// the buyer name or the order ID. A null constraint is concatenated as the literal text
		// null.
		return "orders.amazonOrderId = OrderItem.amazonOrderId AND (OrderItem.title like '%" + escaped
				+ "%' OR orders.buyerName like '%" + escaped + "%' OR orders.amazonOrderId like '%" + escaped + "%')";
	}

}
