package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The answer to GetMyPriceForASIN: one result per requested ASIN; the header metadata is set by the client. */
public class GetMyPriceForASINResponse extends AbstractMwsObject {

	private List<GetMyPriceForASINResult> results;
	private ResponseHeaderMetadata responseHeaderMetadata;

	public GetMyPriceForASINResponse() {
	}

	public List<GetMyPriceForASINResult> getGetMyPriceForASINResult() {
		if (results == null) {
			results = new ArrayList<GetMyPriceForASINResult>();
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
		results = r.readList("GetMyPriceForASINResult", GetMyPriceForASINResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("GetMyPriceForASINResult", results);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetMyPriceForASINResponse", this);
	}
}
