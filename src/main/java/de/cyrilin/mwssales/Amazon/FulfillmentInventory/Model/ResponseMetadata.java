/*
 * Holds the request id that the service assigned to an answer.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ResponseMetadata {

	private final String requestId;

	public ResponseMetadata(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}
}
