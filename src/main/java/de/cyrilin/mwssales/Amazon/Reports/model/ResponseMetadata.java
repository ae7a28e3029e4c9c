/*
 * Holds the request id of one answer, set once in the constructor.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The RequestId of an answer. */
public class ResponseMetadata {

	private String requestId;

	public ResponseMetadata(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}
}
