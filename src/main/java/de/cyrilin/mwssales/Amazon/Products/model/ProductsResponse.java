package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;

/** An answer of the Products API; the header metadata is set by the client. */
public abstract class ProductsResponse extends AbstractMwsObject {

	private ResponseHeaderMetadata responseHeaderMetadata;

	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		return responseHeaderMetadata;
	}

	public void setResponseHeaderMetadata(ResponseHeaderMetadata responseHeaderMetadata) {
		this.responseHeaderMetadata = responseHeaderMetadata;
	}
}
