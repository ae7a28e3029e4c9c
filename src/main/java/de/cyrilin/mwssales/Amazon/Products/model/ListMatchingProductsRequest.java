/*
 * Request model for a free-text product search. The setters fill four strings, writeFragmentTo
 * emits them under their parameter names in a fixed order, and readFragmentFrom reads the same
 * names back, so the two methods must change together.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The ListMatchingProducts call: SellerId, MarketplaceId, Query and, unless null, QueryContextId. */
public class ListMatchingProductsRequest extends AbstractMwsObject {

	private String sellerId;
	private String marketplaceId;
	private String query;
	private String queryContextId;

	public ListMatchingProductsRequest() {
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setMarketplaceId(String marketplaceId) {
		this.marketplaceId = marketplaceId;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setQueryContextId(String queryContextId) {
		this.queryContextId = queryContextId;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		sellerId = r.read("SellerId", String.class);
		marketplaceId = r.read("MarketplaceId", String.class);
		query = r.read("Query", String.class);
		queryContextId = r.read("QueryContextId", String.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		// Same names and order as readFragmentFrom; a field renamed on one side only would not
		// round-trip.
		w.write("SellerId", sellerId);
		w.write("MarketplaceId", marketplaceId);
		w.write("Query", query);
		w.write("QueryContextId", queryContextId);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ListMatchingProductsRequest", this);
	}
}
