package de.cyrilin.mwssales.Amazon.Products.model;

import java.util.List;

/** The answer to GetMatchingProduct: one result per requested ASIN. */
public class GetMatchingProductResponse extends ASINResponse<GetMatchingProductResult> {

	public GetMatchingProductResponse() {
		super("GetMatchingProduct", GetMatchingProductResult.class);
	}

	public List<GetMatchingProductResult> getGetMatchingProductResult() {
		return results();
	}
}
