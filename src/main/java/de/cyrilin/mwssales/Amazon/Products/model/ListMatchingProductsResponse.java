/*
 * Top-level answer to a product search: it holds one ListMatchingProductsResult, read from and
 * written to the element of that name, plus the header metadata inherited from ProductsResponse.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The answer to ListMatchingProducts. */
public class ListMatchingProductsResponse extends ProductsResponse {

	private ListMatchingProductsResult listMatchingProductsResult;

	public ListMatchingProductsResponse() {
	}

	public ListMatchingProductsResult getListMatchingProductsResult() {
		return listMatchingProductsResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		// Only the result element is read here; the header metadata does not come from the XML
		// body.
		listMatchingProductsResult = r.read("ListMatchingProductsResult", ListMatchingProductsResult.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("ListMatchingProductsResult", listMatchingProductsResult);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ListMatchingProductsResponse", this);
	}
}
