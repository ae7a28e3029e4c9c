/*
 * Holds the OrderItem elements of a result. Reading replaces the initial empty list with the one
 * readList returns, and the getter hands out that same list, so caller changes alter this object.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The items of a result. */
public class OrderItemList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private List<OrderItem> orderItem = new ArrayList<OrderItem>();

	public List<OrderItem> getOrderItem() {
		return orderItem;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		orderItem = r.readList("OrderItem", OrderItem.class);
	}
}
