/*
 * One page of order items plus the token for the next page.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The result of ListOrderItems and ListOrderItemsByNextToken. */
public class ListOrderItemsResult extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Hand this to setNextToken of a ListOrderItemsByNextTokenRequest to fetch the following page;
	 * it is reassigned on every read.
	 */
	private String nextToken;
	private OrderItemList orderItems = new OrderItemList();

	public String getNextToken() {
		return nextToken;
	}

	public OrderItemList getOrderItems() {
		return orderItems;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		nextToken = r.read("NextToken", String.class);
		orderItems = orNew(r.read("OrderItems", OrderItemList.class), orderItems);
	}
}
