/*
 * A marketplace and ASIN pair read from answers and written back under the element name
 * MarketplaceASIN. It has no setters, so both fields come only from reading, and only the ASIN is
 * exposed.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** A marketplace and ASIN pair. */
public class ASINIdentifier extends AbstractMwsObject {

	private String marketplaceId;
	private String asin;

	public ASINIdentifier() {
	}

	public String getASIN() {
		return asin;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		marketplaceId = r.read("MarketplaceId", String.class);
		asin = r.read("ASIN", String.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("MarketplaceId", marketplaceId);
		w.write("ASIN", asin);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("MarketplaceASIN", this);
	}
}
