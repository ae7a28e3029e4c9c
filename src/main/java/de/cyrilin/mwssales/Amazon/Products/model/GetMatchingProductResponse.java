package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The answer to GetMatchingProduct: one result per requested ASIN; the header metadata is set by the client. */
public class GetMatchingProductResponse extends AbstractMwsObject {

	private List<GetMatchingProductResult> results;
	private ResponseHeaderMetadata responseHeaderMetadata;

	public GetMatchingProductResponse() {
	}

	public List<GetMatchingProductResult> getGetMatchingProductResult() {
		if (results == null) {
			results = new ArrayList<GetMatchingProductResult>();
		}
		return results;
	}

	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		return responseHeaderMetadata;
	}

	public void setResponseHeaderMetadata(ResponseHeaderMetadata responseHeaderMetadata) {
		this.responseHeaderMetadata = responseHeaderMetadata;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		results = r.readList("GetMatchingProductResult", GetMatchingProductResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("GetMatchingProductResult", results);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetMatchingProductResponse", this);
	}
}
