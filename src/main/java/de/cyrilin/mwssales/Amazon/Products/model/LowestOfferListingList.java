/*
 * Holds the repeated LowestOfferListing entries of a product, read and written as a list under
 * that element name and wrapped as LowestOfferListings when written whole.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The LowestOfferListings of a product. */
public class LowestOfferListingList extends AbstractMwsObject {

	private List<LowestOfferListingType> lowestOfferListing;

	public LowestOfferListingList() {
	}

	/**
	 * Creates and keeps an empty list on the first call if none was read, so callers can iterate
	 * or add without a null check; entries added this way are written by writeFragmentTo.
	 */
	public List<LowestOfferListingType> getLowestOfferListing() {
		if (lowestOfferListing == null) {
			lowestOfferListing = new ArrayList<LowestOfferListingType>();
		}
		return lowestOfferListing;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		lowestOfferListing = r.readList("LowestOfferListing", LowestOfferListingType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("LowestOfferListing", lowestOfferListing);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("LowestOfferListings", this);
	}
}
