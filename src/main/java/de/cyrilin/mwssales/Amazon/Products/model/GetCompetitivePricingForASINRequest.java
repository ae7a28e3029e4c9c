package de.cyrilin.mwssales.Amazon.Products.model;

/** The GetCompetitivePricingForASIN call: SellerId, MarketplaceId and ASINList.ASIN.n. */
public class GetCompetitivePricingForASINRequest extends ASINRequest {

	public GetCompetitivePricingForASINRequest() {
		super("GetCompetitivePricingForASIN");
	}
}
