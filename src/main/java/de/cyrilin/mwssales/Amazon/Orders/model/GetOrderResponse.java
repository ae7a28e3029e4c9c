/*
 * Reply of GetOrder; readFragmentFrom fills its single result from the GetOrderResult element,
 * passing the current result to orNew along with the parsed one.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class GetOrderResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private GetOrderResult getOrderResult = new GetOrderResult();

	public GetOrderResult getGetOrderResult() {
		return getOrderResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		getOrderResult = orNew(r.read("GetOrderResult", GetOrderResult.class), getOrderResult);
	}
}
