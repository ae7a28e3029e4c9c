/*
 * Parameters for GetServiceStatus: only SellerId is written, and an unset seller id is passed to
 * the writer as null.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

public class GetServiceStatusRequest extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private String sellerId;

	public void setSellerId(String value) {
		sellerId = value;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
	}
}
