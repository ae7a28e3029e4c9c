/*
 * Pairs the errors of a failed call with its request id; the client reports only the first error
 * in the list.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

import java.util.List;

public class ErrorResponse {

	private final List<Error> error;
	private final String requestId;

	public ErrorResponse(List<Error> error, String requestId) {
		this.error = error;
		this.requestId = requestId;
	}

	public List<Error> getError() {
		return error;
	}

	public String getRequestId() {
		return requestId;
	}
}
