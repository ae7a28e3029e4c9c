/*
 * One page of orders and the token for the next page.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The result of ListOrders and ListOrdersByNextToken. */
public class ListOrdersResult extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass it to setNextToken of a ListOrdersByNextTokenRequest to fetch the next page; it is
	 * replaced on every read.
	 */
	private String nextToken;
	private OrderList orders = new OrderList();

	public String getNextToken() {
		return nextToken;
	}

	public OrderList getOrders() {
		return orders;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		nextToken = r.read("NextToken", String.class);
		orders = orNew(r.read("Orders", OrderList.class), orders);
	}
}
