package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyByNextTokenResult {

	private final InventorySupplyList inventorySupplyList;
	private final String nextToken;

	public ListInventorySupplyByNextTokenResult(InventorySupplyList inventorySupplyList, String nextToken) {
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
