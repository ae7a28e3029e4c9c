package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.List;

/** A list of ids, sent as e.g. MarketplaceIdList.Id.1..n. */
public class IdList {

	private List<String> id;

	public IdList(List<String> id) {
		this.id = id;
	}

	public List<String> getId() {
		return id;
	}
}
