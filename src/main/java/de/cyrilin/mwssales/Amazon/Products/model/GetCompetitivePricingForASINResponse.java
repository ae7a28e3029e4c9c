/*
 * Fixes the operation name and result type of ASINResponse, so reading collects each
 * GetCompetitivePricingForASINResult element.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import java.util.List;

/** The answer to GetCompetitivePricingForASIN: one result per requested ASIN. */
public class GetCompetitivePricingForASINResponse extends ASINResponse<GetCompetitivePricingForASINResult> {

	public GetCompetitivePricingForASINResponse() {
		super("GetCompetitivePricingForASIN", GetCompetitivePricingForASINResult.class);
	}

	/**
	 * Returns the stored list and never null.
	 */
	public List<GetCompetitivePricingForASINResult> getGetCompetitivePricingForASINResult() {
		return results();
	}
}
