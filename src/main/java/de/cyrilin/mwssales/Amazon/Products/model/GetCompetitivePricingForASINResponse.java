package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The answer to GetCompetitivePricingForASIN: one result per requested ASIN; the header metadata is set by the client. */
public class GetCompetitivePricingForASINResponse extends AbstractMwsObject {

	private List<GetCompetitivePricingForASINResult> results;
	private ResponseHeaderMetadata responseHeaderMetadata;

	public GetCompetitivePricingForASINResponse() {
	}

	public List<GetCompetitivePricingForASINResult> getGetCompetitivePricingForASINResult() {
		if (results == null) {
			results = new ArrayList<GetCompetitivePricingForASINResult>();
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
		results = r.readList("GetCompetitivePricingForASINResult", GetCompetitivePricingForASINResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("GetCompetitivePricingForASINResult", results);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetCompetitivePricingForASINResponse", this);
	}
}
