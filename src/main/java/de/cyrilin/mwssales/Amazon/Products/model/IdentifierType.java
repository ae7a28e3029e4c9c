/*
 * Holds the identifier block of a product, which here is only the marketplace ASIN; it reads and
 * writes that child as MarketplaceASIN and wraps itself in an Identifiers element when written
 * whole.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The Identifiers of a product. */
public class IdentifierType extends AbstractMwsObject {

	private ASINIdentifier marketplaceASIN;

	public IdentifierType() {
	}

	public ASINIdentifier getMarketplaceASIN() {
		return marketplaceASIN;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		marketplaceASIN = r.read("MarketplaceASIN", ASINIdentifier.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("MarketplaceASIN", marketplaceASIN);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Identifiers", this);
	}
}
