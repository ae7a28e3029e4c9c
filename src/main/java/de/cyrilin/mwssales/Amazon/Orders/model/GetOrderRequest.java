/*
 * Parameters for GetOrder: a seller id and a list of order ids, written in that order by
 * writeFragmentTo.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

public class GetOrderRequest extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private String sellerId;
	private OrderIdList amazonOrderId;

	public void setSellerId(String value) {
		sellerId = value;
	}

	public void setAmazonOrderId(OrderIdList value) {
		amazonOrderId = value;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
		// The whole OrderIdList is nested under this name.
		w.write("AmazonOrderId", amazonOrderId);
	}
}
