/*
 * Holds the CompetitivePrice entries of a product; writeTo names their wrapper CompetitivePrices.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The CompetitivePrices of a product's CompetitivePricing. */
public class CompetitivePriceList extends AbstractMwsObject {

	private List<CompetitivePriceType> competitivePrice;

	public CompetitivePriceList() {
	}

	/**
	 * Creates an empty list on first access when none was read, so callers can iterate without a
	 * null check; the stored list itself is returned.
	 */
	public List<CompetitivePriceType> getCompetitivePrice() {
		if (competitivePrice == null) {
			competitivePrice = new ArrayList<CompetitivePriceType>();
		}
		return competitivePrice;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		competitivePrice = r.readList("CompetitivePrice", CompetitivePriceType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("CompetitivePrice", competitivePrice);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("CompetitivePrices", this);
	}
}
