/*
 * Wraps the supply entries of one answer page; the list reference is kept as passed.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

import java.util.List;

public class InventorySupplyList {

	private final List<InventorySupply> member;

	public InventorySupplyList(List<InventorySupply> member) {
		this.member = member;
	}

	public List<InventorySupply> getMember() {
		return member;
	}
}
