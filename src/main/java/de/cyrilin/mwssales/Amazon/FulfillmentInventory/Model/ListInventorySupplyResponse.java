/*
 * Immutable answer of a supply query: the first page of entries with its next token, and the
 * metadata holding the request id; both parts are stored as given and may be null.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyResponse {

	private final ListInventorySupplyResult listInventorySupplyResult;
	private final ResponseMetadata responseMetadata;

	public ListInventorySupplyResponse(ListInventorySupplyResult listInventorySupplyResult, ResponseMetadata responseMetadata) {
		this.listInventorySupplyResult = listInventorySupplyResult;
		this.responseMetadata = responseMetadata;
	}

	public ListInventorySupplyResult getListInventorySupplyResult() {
		return listInventorySupplyResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
