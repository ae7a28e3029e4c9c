package de.cyrilin.mwssales.Amazon.Client;

/** Request id and timestamp the service sends in its response headers. */
public class MwsResponseHeaderMetadata {

	private final String requestId;
	private final String timestamp;

	public MwsResponseHeaderMetadata(String requestId, String timestamp) {
		this.requestId = requestId;
		this.timestamp = timestamp;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "requestId : " + requestId + " timestamp : " + timestamp;
	}
}
