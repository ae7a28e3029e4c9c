/*
 * Reply to ListOrders; readFragmentFrom reads the ListOrdersResult element, and the result field
 * starts empty, so its getter returns an object before any read.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class ListOrdersResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private ListOrdersResult listOrdersResult = new ListOrdersResult();

	public ListOrdersResult getListOrdersResult() {
		return listOrdersResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		listOrdersResult = orNew(r.read("ListOrdersResult", ListOrdersResult.class), listOrdersResult);
	}
}
