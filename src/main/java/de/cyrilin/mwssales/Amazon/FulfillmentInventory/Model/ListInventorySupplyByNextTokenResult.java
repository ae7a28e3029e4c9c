/*
 * Carries the same entries and next token as ListInventorySupplyResult, as a separate type for
 * next-page answers.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyByNextTokenResult extends ListInventorySupplyResult {

	public ListInventorySupplyByNextTokenResult(InventorySupplyList inventorySupplyList, String nextToken) {
		super(inventorySupplyList, nextToken);
	}
}
