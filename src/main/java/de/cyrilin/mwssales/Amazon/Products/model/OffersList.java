/*
 * Holds the seller's Offer entries for one product as a list; getOffer creates an empty list on
 * demand, so callers never get null from it.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The seller's own Offers of a product (GetMyPriceForASIN). */
public class OffersList extends AbstractMwsObject {

	private List<OfferType> offer;

	public OffersList() {
	}

	public List<OfferType> getOffer() {
		if (offer == null) {
			offer = new ArrayList<OfferType>();
		}
		return offer;
	}

	/**
	 * False both when no list was read and when the list is empty, so a caller cannot tell those
	 * two cases apart.
	 */
	public boolean isSetOffer() {
		return offer != null && !offer.isEmpty();
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		offer = r.readList("Offer", OfferType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("Offer", offer);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Offers", this);
	}
}
