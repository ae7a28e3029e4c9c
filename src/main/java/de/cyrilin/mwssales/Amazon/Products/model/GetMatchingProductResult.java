package de.cyrilin.mwssales.Amazon.Products.model;

/** One result of GetMatchingProduct, with its product. */
public class GetMatchingProductResult extends ASINResult {

	public GetMatchingProductResult() {
		super("GetMatchingProduct");
	}
}
