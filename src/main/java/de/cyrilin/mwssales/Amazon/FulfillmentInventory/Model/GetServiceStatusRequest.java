/*
 * Mutable holder of the seller id that the client sends as the SellerId parameter.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class GetServiceStatusRequest {

	private String sellerId;

	public GetServiceStatusRequest() {
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String value) {
		sellerId = value;
	}
}
