package de.cyrilin.mwssales.Amazon.Orders.model;

/** A response with the header metadata of its call. */
public abstract class OrdersResponse extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private transient ResponseHeaderMetadata responseHeaderMetadata;

	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		return responseHeaderMetadata;
	}

	public void setResponseHeaderMetadata(ResponseHeaderMetadata value) {
		responseHeaderMetadata = value;
	}
}
