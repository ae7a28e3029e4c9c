package de.cyrilin.mwssales.Amazon.Products.model;

import java.util.List;

/** The answer to GetMyPriceForASIN: one result per requested ASIN. */
public class GetMyPriceForASINResponse extends ASINResponse<GetMyPriceForASINResult> {

	public GetMyPriceForASINResponse() {
		super("GetMyPriceForASIN", GetMyPriceForASINResult.class);
	}

	public List<GetMyPriceForASINResult> getGetMyPriceForASINResult() {
		return results();
	}
}
