/*
 * Immutable holder of a response's request id, set in the constructor and returned unchanged.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

/** The metadata of a response. */
public class ResponseMetadata {

	private final String requestId;

	public ResponseMetadata(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}
}
