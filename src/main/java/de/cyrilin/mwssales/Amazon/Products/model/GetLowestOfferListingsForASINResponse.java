package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The answer to GetLowestOfferListingsForASIN: one result per requested ASIN; the header metadata is set by the client. */
public class GetLowestOfferListingsForASINResponse extends AbstractMwsObject {

	private List<GetLowestOfferListingsForASINResult> results;
	private ResponseHeaderMetadata responseHeaderMetadata;

	public GetLowestOfferListingsForASINResponse() {
	}

	public List<GetLowestOfferListingsForASINResult> getGetLowestOfferListingsForASINResult() {
		if (results == null) {
			results = new ArrayList<GetLowestOfferListingsForASINResult>();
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
		results = r.readList("GetLowestOfferListingsForASINResult", GetLowestOfferListingsForASINResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("GetLowestOfferListingsForASINResult", results);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetLowestOfferListingsForASINResponse", this);
	}
}
