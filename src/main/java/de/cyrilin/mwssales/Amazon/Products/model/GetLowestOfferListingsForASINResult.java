package de.cyrilin.mwssales.Amazon.Products.model;

/** One result of GetLowestOfferListingsForASIN, with its product. */
public class GetLowestOfferListingsForASINResult extends ASINResult {

	public GetLowestOfferListingsForASINResult() {
		super("GetLowestOfferListingsForASIN");
	}
}
