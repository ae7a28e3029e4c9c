package de.cyrilin.mwssales.Amazon.Products.model;

/** The GetMyPriceForASIN call: SellerId, MarketplaceId and ASINList.ASIN.n. */
public class GetMyPriceForASINRequest extends ASINRequest {

	public GetMyPriceForASINRequest() {
		super("GetMyPriceForASIN");
	}
}
