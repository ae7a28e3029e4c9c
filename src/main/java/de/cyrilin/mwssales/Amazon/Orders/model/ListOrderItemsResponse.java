/*
 * Reply to ListOrderItems; readFragmentFrom reads the ListOrderItemsResult element, and the field
 * starts as an empty result, so the getter returns an object before any read.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class ListOrderItemsResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private ListOrderItemsResult listOrderItemsResult = new ListOrderItemsResult();

	public ListOrderItemsResult getListOrderItemsResult() {
		return listOrderItemsResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		listOrderItemsResult = orNew(r.read("ListOrderItemsResult", ListOrderItemsResult.class), listOrderItemsResult);
	}
}
