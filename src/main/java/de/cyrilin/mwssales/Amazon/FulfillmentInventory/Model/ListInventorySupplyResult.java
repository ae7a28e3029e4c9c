/*
 * One page of supply entries plus the token for the following page, which a caller passes to a
 * next-token request to continue.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyResult {

	private final InventorySupplyList inventorySupplyList;
	private final String nextToken;

	public ListInventorySupplyResult(InventorySupplyList inventorySupplyList, String nextToken) {
		this.inventorySupplyList = inventorySupplyList;
		this.nextToken = nextToken;
	}

	public InventorySupplyList getInventorySupplyList() {
		return inventorySupplyList;
	}

	public String getNextToken() {
		return nextToken;
	}
}
