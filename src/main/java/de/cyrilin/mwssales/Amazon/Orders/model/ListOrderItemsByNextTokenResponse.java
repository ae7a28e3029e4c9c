/*
 * Reply to a ListOrderItemsByNextToken call. It reads the ListOrderItemsByNextTokenResult element
 * into the same ListOrderItemsResult type as the first page, starting from an empty result, so
 * pages can be handled alike.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class ListOrderItemsByNextTokenResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private ListOrderItemsResult listOrderItemsByNextTokenResult = new ListOrderItemsResult();

	public ListOrderItemsResult getListOrderItemsByNextTokenResult() {
		return listOrderItemsByNextTokenResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		listOrderItemsByNextTokenResult = orNew(r.read("ListOrderItemsByNextTokenResult", ListOrderItemsResult.class), listOrderItemsByNextTokenResult);
	}
}
