/*
 * Holds the Product entries of a search answer as a list, read and written under Product and
 * wrapped as Products; the lazy getter and isSetProduct let callers test and iterate without null
 * checks.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The Products element of a ListMatchingProducts answer; getProduct() is never null. */
public class ProductList extends AbstractMwsObject {

	private List<Product> product;

	public ProductList() {
	}

	public List<Product> getProduct() {
		if (product == null) {
			product = new ArrayList<Product>();
		}
		return product;
	}

	/**
	 * True only for a non-empty list; an empty list read from the answer counts as unset.
	 */
	public boolean isSetProduct() {
		return product != null && !product.isEmpty();
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		product = r.readList("Product", Product.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("Product", product);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Products", this);
	}
}
