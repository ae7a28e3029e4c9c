/*
 * Holds the PromotionId strings of an order item as one list. Reading replaces it with the result
 * of readList, and the getter returns that stored list itself.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The promotion ids of an order item. */
public class PromotionIdList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private List<String> promotionId = new ArrayList<String>();

	public List<String> getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(List<String> value) {
		promotionId = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		promotionId = r.readList("PromotionId", String.class);
	}
}
