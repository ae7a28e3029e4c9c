package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

/** The status of the service (GREEN, GREEN_I, YELLOW or RED). */
public class GetServiceStatusResponse {

	private final String status;

	public GetServiceStatusResponse(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
