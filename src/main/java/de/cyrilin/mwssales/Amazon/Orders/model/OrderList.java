/*
 * Holds the Order elements of a result. Reading replaces the initial empty list with the one
 * readList returns, and getOrder hands out that same list.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The orders of a result. */
public class OrderList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private List<Order> order = new ArrayList<Order>();

	public List<Order> getOrder() {
		return order;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		order = r.readList("Order", Order.class);
	}
}
