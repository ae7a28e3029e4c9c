package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The answer to ListMatchingProducts; the header metadata is set by the client. */
public class ListMatchingProductsResponse extends AbstractMwsObject {

	private ListMatchingProductsResult listMatchingProductsResult;
	private ResponseHeaderMetadata responseHeaderMetadata;

	public ListMatchingProductsResponse() {
	}

	public ListMatchingProductsResult getListMatchingProductsResult() {
		return listMatchingProductsResult;
	}

	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		return responseHeaderMetadata;
	}

	public void setResponseHeaderMetadata(ResponseHeaderMetadata responseHeaderMetadata) {
		this.responseHeaderMetadata = responseHeaderMetadata;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		listMatchingProductsResult = r.read("ListMatchingProductsResult", ListMatchingProductsResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("ListMatchingProductsResult", listMatchingProductsResult);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ListMatchingProductsResponse", this);
	}
}
