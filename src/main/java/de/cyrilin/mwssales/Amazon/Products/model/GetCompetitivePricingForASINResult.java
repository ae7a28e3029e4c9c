package de.cyrilin.mwssales.Amazon.Products.model;

/** One result of GetCompetitivePricingForASIN, with its product. */
public class GetCompetitivePricingForASINResult extends ASINResult {

	public GetCompetitivePricingForASINResult() {
		super("GetCompetitivePricingForASIN");
	}
}
