/*
 * Carries either the parsed details of an error answer or the cause of a failed transfer,
 * depending on which constructor was used.
 */
package de.cyrilin.mwssales.Amazon.Sellers.backend;

/** A failed Sellers call: an ErrorResponse, a non-2xx answer or a failure to reach or read it. */
public class MarketplaceWebServiceSellersException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String errorCode;
	private String errorType;
	private String requestId;
	private String xml;

	public MarketplaceWebServiceSellersException(String message, int statusCode, String errorCode, String errorType,
			String requestId, String xml) {
		super(message);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.requestId = requestId;
		this.xml = xml;
	}

	/**
	 * Copies the cause's message and keeps the cause. The status code stays 0 and the other
	 * details stay null, and getCause() is non-null only for this kind.
	 */
	public MarketplaceWebServiceSellersException(Throwable t) {
		super(t.getMessage(), t);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getXML() {
		return xml;
	}
}
