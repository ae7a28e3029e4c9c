/*
 * Holds the orders list of a GetOrder reply; the field starts as an empty OrderList, so getOrders
 * returns an object even before any read.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The result of GetOrder. */
public class GetOrderResult extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private OrderList orders = new OrderList();

	public OrderList getOrders() {
		return orders;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		orders = orNew(r.read("Orders", OrderList.class), orders);
	}
}
