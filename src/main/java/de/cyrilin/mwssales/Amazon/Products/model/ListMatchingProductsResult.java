/*
 * Wraps the Products element of a search answer and is itself written as
 * ListMatchingProductsResult; getProducts gives null until readFragmentFrom has assigned the
 * field, unlike ProductList.getProduct, which creates an empty list.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The result of ListMatchingProducts: the matching products. */
public class ListMatchingProductsResult extends AbstractMwsObject {

	private ProductList products;

	public ListMatchingProductsResult() {
	}

	public ProductList getProducts() {
		return products;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		products = r.read("Products", ProductList.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("Products", products);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ListMatchingProductsResult", this);
	}
}
