/*
 * Mutable holder of the seller id and of the NextToken from an earlier answer, which the client
 * sends to fetch the following page.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyByNextTokenRequest {

	private String sellerId;
	private String nextToken;

	public ListInventorySupplyByNextTokenRequest() {
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String value) {
		sellerId = value;
	}

	public String getNextToken() {
		return nextToken;
	}

	public void setNextToken(String value) {
		nextToken = value;
	}
}
