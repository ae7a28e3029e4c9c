/*
 * Collects marketplace ids for a ListOrders filter and writes them as one list parameter.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** Written as Id.1..n under the parameter that holds it. */
public class MarketplaceIdList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private final List<String> id = new ArrayList<String>();

	/**
	 * Appends in call order, keeps duplicates and returns this for chaining.
	 */
	public MarketplaceIdList withId(String... values) {
		id.addAll(Arrays.asList(values));
		return this;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("Id", id);
	}
}
