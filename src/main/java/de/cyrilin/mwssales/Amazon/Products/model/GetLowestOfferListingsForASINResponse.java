/*
 * Typed answer for the lowest-offer call: the action name and result class passed to ASINResponse
 * tell it which result elements to parse, and the getter hands back that parsed list.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import java.util.List;

/** The answer to GetLowestOfferListingsForASIN: one result per requested ASIN. */
public class GetLowestOfferListingsForASINResponse extends ASINResponse<GetLowestOfferListingsForASINResult> {

	public GetLowestOfferListingsForASINResponse() {
		super("GetLowestOfferListingsForASIN", GetLowestOfferListingsForASINResult.class);
	}

	public List<GetLowestOfferListingsForASINResult> getGetLowestOfferListingsForASINResult() {
		return results();
	}
}
