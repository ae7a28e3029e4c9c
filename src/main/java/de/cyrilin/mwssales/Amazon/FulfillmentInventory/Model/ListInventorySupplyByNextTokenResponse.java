/*
 * Immutable answer of a next-page call: the page result with its entries and further token, plus
 * the response metadata holding the request id. The client returns it only when the parsed answer
 * is an instance of this class.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

public class ListInventorySupplyByNextTokenResponse {

	private final ListInventorySupplyByNextTokenResult listInventorySupplyByNextTokenResult;
	private final ResponseMetadata responseMetadata;

	public ListInventorySupplyByNextTokenResponse(ListInventorySupplyByNextTokenResult listInventorySupplyByNextTokenResult, ResponseMetadata responseMetadata) {
		this.listInventorySupplyByNextTokenResult = listInventorySupplyByNextTokenResult;
		this.responseMetadata = responseMetadata;
	}

	public ListInventorySupplyByNextTokenResult getListInventorySupplyByNextTokenResult() {
		return listInventorySupplyByNextTokenResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
