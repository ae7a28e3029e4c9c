/*
 * Immutable record of a seller's standing in one marketplace: the marketplace id, the seller id
 * and the suspended-listings flag, set once in the constructor and read back through getters.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

/** The seller's participation in one marketplace. */
public class Participation {

	private final String marketplaceId;
	private final String sellerId;
	/**
	 * Kept as the enum type, not a boolean; the constructor stores null as given.
	 */
	private final HasSellerSuspendedListingsEnum hasSellerSuspendedListings;

	public Participation(String marketplaceId, String sellerId, HasSellerSuspendedListingsEnum hasSellerSuspendedListings) {
		this.marketplaceId = marketplaceId;
		this.sellerId = sellerId;
		this.hasSellerSuspendedListings = hasSellerSuspendedListings;
	}

	public String getMarketplaceId() {
		return marketplaceId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public HasSellerSuspendedListingsEnum getHasSellerSuspendedListings() {
		return hasSellerSuspendedListings;
	}
}
