/*
 * Mutable holder that the client reads when it builds the call; a null SKU list sends no SKU
 * parameters, and a null seller id or marketplace is left out of the query.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

/** Sent as SellerId, MarketplaceId and SellerSkus.member.n. */
public class ListInventorySupplyRequest {

	private String sellerId;
	private String marketplace;
	private SellerSkuList sellerSkus;

	public ListInventorySupplyRequest() {
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String value) {
		sellerId = value;
	}

	public String getMarketplace() {
		return marketplace;
	}

	public void setMarketplace(String value) {
		marketplace = value;
	}

	public SellerSkuList getSellerSkus() {
		return sellerSkus;
	}

	public void setSellerSkus(SellerSkuList value) {
		sellerSkus = value;
	}
}
