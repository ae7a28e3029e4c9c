/*
 * Parameters for ListOrderItems: the seller id and one order id, written in that order.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

public class ListOrderItemsRequest extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private String sellerId;
	private String amazonOrderId;

	public void setSellerId(String value) {
		sellerId = value;
	}

	public void setAmazonOrderId(String value) {
		amazonOrderId = value;
	}

	/**
	 * Only the order id can be read back; the seller id has no getter.
	 */
	public String getAmazonOrderId() {
		return amazonOrderId;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
		w.write("AmazonOrderId", amazonOrderId);
	}
}
