/*
 * Holds the SalesRank entries of a product, one per category, read and written as a list under
 * SalesRank and wrapped as SalesRankings when written whole.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The SalesRankings of a product. */
public class SalesRankList extends AbstractMwsObject {

	private List<SalesRankType> salesRank;

	public SalesRankList() {
	}

	/**
	 * Returns a new empty list, kept in the field, when none was read, so iteration needs no null
	 * check.
	 */
	public List<SalesRankType> getSalesRank() {
		if (salesRank == null) {
			salesRank = new ArrayList<SalesRankType>();
		}
		return salesRank;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		salesRank = r.readList("SalesRank", SalesRankType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("SalesRank", salesRank);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("SalesRankings", this);
	}
}
