/*
 * Wraps the CompetitivePrices list of a product under a CompetitivePricing element; its only field
 * is set by reading.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The CompetitivePricing of a product. */
public class CompetitivePricingType extends AbstractMwsObject {

	private CompetitivePriceList competitivePrices;

	public CompetitivePricingType() {
	}

	/**
	 * May return null when nothing was read, unlike CompetitivePriceList.getCompetitivePrice,
	 * which creates a list.
	 */
	public CompetitivePriceList getCompetitivePrices() {
		return competitivePrices;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		competitivePrices = r.read("CompetitivePrices", CompetitivePriceList.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("CompetitivePrices", competitivePrices);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("CompetitivePricing", this);
	}
}
