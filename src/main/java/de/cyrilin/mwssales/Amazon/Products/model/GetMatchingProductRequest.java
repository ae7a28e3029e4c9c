package de.cyrilin.mwssales.Amazon.Products.model;

/** The GetMatchingProduct call: SellerId, MarketplaceId and ASINList.ASIN.n. */
public class GetMatchingProductRequest extends ASINRequest {

	public GetMatchingProductRequest() {
		super("GetMatchingProduct");
	}
}
