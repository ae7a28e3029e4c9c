/*
 * Holds the ASINs of a request. withASIN appends in order and keeps duplicates, and writeTo names
 * the wrapper ASINList.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ASINs of a request, sent as ASINList.ASIN.1..n. */
public class ASINListType extends AbstractMwsObject {

	private List<String> asin = new ArrayList<String>();

	public ASINListType() {
	}

	public ASINListType withASIN(String... values) {
		asin.addAll(Arrays.asList(values));
		return this;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		// Replaces the list rather than appending to it, so ASINs added before a read are dropped.
		asin = r.readList("ASIN", String.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("ASIN", asin);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ASINList", this);
	}
}
