package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** A further page of a list call: SellerId and NextToken; the subclass names the call. */
abstract class NextTokenRequest extends OrdersObject {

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
