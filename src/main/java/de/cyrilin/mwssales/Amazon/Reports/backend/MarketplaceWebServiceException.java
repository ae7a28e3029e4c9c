/*
 * Carries the details of a failed Reports call as a checked exception. The constructor stores
 * every value once and the getters only read them back, so a caller can branch on status code,
 * error code or type, or log the raw XML and the request id.
 */
package de.cyrilin.mwssales.Amazon.Reports.backend;

import de.cyrilin.mwssales.Amazon.Reports.model.ResponseHeaderMetadata;

/** A failed Reports call: the service's error answer (status, code, type, request id) or an I/O failure. */
public class MarketplaceWebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String requestId;
	private String xml;
	private String errorCode;
	private String errorType;
	private ResponseHeaderMetadata responseHeaderMetadata;

	/**
	 * The message is kept by Exception and read through getMessage; the other six values are
	 * reachable only through the getters below.
	 */
	public MarketplaceWebServiceException(String message, int statusCode, String requestId, String xml,
			String errorCode, String errorType, ResponseHeaderMetadata responseHeaderMetadata) {
		super(message);
		this.statusCode = statusCode;
		this.requestId = requestId;
		this.xml = xml;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.responseHeaderMetadata = responseHeaderMetadata;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getXML() {
		return xml;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	/** Null when no answer came. */
	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		return responseHeaderMetadata;
	}
}
