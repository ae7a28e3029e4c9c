package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

public class ListOrdersByNextTokenRequest extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private String sellerId;
	private String nextToken;

	public void setSellerId(String value) {
		sellerId = value;
	}

	public void setNextToken(String value) {
		nextToken = value;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
		w.write("NextToken", nextToken);
	}
}
