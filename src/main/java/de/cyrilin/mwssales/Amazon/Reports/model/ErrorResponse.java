/*
 * Groups the errors of one error answer with its request id; the list is kept as passed, and
 * nothing here rejects a null or empty list.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.List;

/** An error answer of the service. */
public class ErrorResponse {

	private List<Error> error;
	private String requestId;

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
