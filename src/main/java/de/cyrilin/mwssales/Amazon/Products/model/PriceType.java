/*
 * Groups the three money parts of an offer price, each a MoneyType read and written under its own
 * element name, and is written as a Price element; LowestOfferListingType and OfferType both use
 * it.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** Landed price, listing price and shipping. */
public class PriceType extends AbstractMwsObject {

	private MoneyType landedPrice;
	private MoneyType listingPrice;
	private MoneyType shipping;

	public PriceType() {
	}

	public MoneyType getLandedPrice() {
		return landedPrice;
	}

	public MoneyType getListingPrice() {
		return listingPrice;
	}

	public MoneyType getShipping() {
		return shipping;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		landedPrice = r.read("LandedPrice", MoneyType.class);
		listingPrice = r.read("ListingPrice", MoneyType.class);
		shipping = r.read("Shipping", MoneyType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		// Writes the parts in the same order readFragmentFrom reads them; keep the two methods in
		// step when adding a field.
		w.write("LandedPrice", landedPrice);
		w.write("ListingPrice", listingPrice);
		w.write("Shipping", shipping);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Price", this);
	}
}
