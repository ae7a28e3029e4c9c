/*
 * Pairs a category id with the product's rank in that category, read and written as
 * ProductCategoryId and Rank, and written whole as a SalesRank element.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The rank of a product in one category. */
public class SalesRankType extends AbstractMwsObject {

	private String productCategoryId;
	/**
	 * Boxed, so it is null until read; unboxing an unset rank throws NullPointerException.
	 */
	private Integer rank;

	public SalesRankType() {
	}

	public String getProductCategoryId() {
		return productCategoryId;
	}

	public Integer getRank() {
		return rank;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		productCategoryId = r.read("ProductCategoryId", String.class);
		rank = r.read("Rank", Integer.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("ProductCategoryId", productCategoryId);
		w.write("Rank", rank);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("SalesRank", this);
	}
}
