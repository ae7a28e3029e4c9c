/*
 * Reply to ListOrdersByNextToken; the ListOrdersByNextTokenResult element is read into the same
 * ListOrdersResult type the first page uses, starting from an empty result.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class ListOrdersByNextTokenResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private ListOrdersResult listOrdersByNextTokenResult = new ListOrdersResult();

	public ListOrdersResult getListOrdersByNextTokenResult() {
		return listOrdersByNextTokenResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		listOrdersByNextTokenResult = orNew(r.read("ListOrdersByNextTokenResult", ListOrdersResult.class), listOrdersByNextTokenResult);
	}
}
