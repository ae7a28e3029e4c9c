/*
 * Unchecked exception that carries the HTTP status, error code, type, request id, raw body and
 * response header values of a failed call; wrapping another throwable keeps its message and cause.
 */
package de.cyrilin.mwssales.Amazon.Client;

/** An error answer of the service (status, ErrorResponse fields) or a failed call. */
public class MwsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String errorCode;
	private String errorType;
	private String requestId;
	private String xml;
	private MwsResponseHeaderMetadata rhmd;

	public MwsException(int statusCode, String message, String errorCode, String errorType,
			String requestId, String xml, MwsResponseHeaderMetadata rhmd) {
		super(message);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.requestId = requestId;
		this.xml = xml;
		this.rhmd = rhmd;
	}

	/**
	 * When the cause is itself an MwsException, its fields are copied, so wrapping twice loses no
	 * detail; for any other cause statusCode stays 0 and the other fields stay null.
	 */
	public MwsException(Throwable t) {
		super(t.getMessage(), t);
		if (t instanceof MwsException) {
			MwsException e = (MwsException) t;
			statusCode = e.statusCode;
			errorCode = e.errorCode;
			errorType = e.errorType;
			requestId = e.requestId;
			xml = e.xml;
			rhmd = e.rhmd;
		}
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

	public MwsResponseHeaderMetadata getResponseHeaderMetadata() {
		return rhmd;
	}
}
