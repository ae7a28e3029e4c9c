package de.cyrilin.mwssales.Amazon.Products.model;

/** One result of GetMyPriceForASIN, with its product and status. */
public class GetMyPriceForASINResult extends ASINResult {

	public GetMyPriceForASINResult() {
		super("GetMyPriceForASIN");
	}

	public String getStatus() {
		return status;
	}
}
