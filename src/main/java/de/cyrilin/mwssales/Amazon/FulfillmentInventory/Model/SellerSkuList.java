/*
 * Wraps the SKUs to query; the client sends each member as a numbered parameter.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

import java.util.List;

public class SellerSkuList {

	private final List<String> member;

	public SellerSkuList(List<String> member) {
		this.member = member;
	}

	public List<String> getMember() {
		return member;
	}
}
