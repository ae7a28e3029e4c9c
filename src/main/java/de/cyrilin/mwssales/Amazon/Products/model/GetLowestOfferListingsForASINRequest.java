/*
 * Adds the ExcludeMe flag to the fields ASINRequest already reads and writes; both overrides call
 * the parent first, so the flag comes after the seller, marketplace and ASIN entries.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The GetLowestOfferListingsForASIN call: SellerId, MarketplaceId and ASINList.ASIN.n, ExcludeMe. */
public class GetLowestOfferListingsForASINRequest extends ASINRequest {

	/**
	 * Boxed, so it stays null until it is set or read.
	 */
	private Boolean excludeMe;

	public GetLowestOfferListingsForASINRequest() {
		super("GetLowestOfferListingsForASIN");
	}

	public void setExcludeMe(Boolean excludeMe) {
		this.excludeMe = excludeMe;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		super.readFragmentFrom(r);
		excludeMe = r.read("ExcludeMe", Boolean.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		super.writeFragmentTo(w);
		w.write("ExcludeMe", excludeMe);
	}
}
