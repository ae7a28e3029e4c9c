/*
 * Collects marketplaces in insertion order. withMarketplace appends one value, null included, and
 * returns this for chaining, and getMarketplace returns the live list rather than a copy.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

import java.util.ArrayList;
import java.util.List;

public class ListMarketplaces {

	private final List<Marketplace> marketplace = new ArrayList<Marketplace>();

	public ListMarketplaces() {
	}

	public ListMarketplaces withMarketplace(Marketplace value) {
		marketplace.add(value);
		return this;
	}

	public List<Marketplace> getMarketplace() {
		return marketplace;
	}
}
