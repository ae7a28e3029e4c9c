/*
 * Immutable values for one SKU's inventory supply; every field is stored as given, so any of them
 * may be null.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

/** The supply of one SKU. */
public class InventorySupply {

	private final String sellerSKU;
	private final String fnsku;
	private final String asin;
	private final String condition;
	/**
	 * Boxed Integer, so an absent quantity stays null rather than 0, and unboxing it without a
	 * check throws NullPointerException.
	 */
	private final Integer totalSupplyQuantity;
	private final Integer inStockSupplyQuantity;
	private final Timepoint earliestAvailability;
	/**
	 * Held as Object, so a caller must cast it to whatever type the answer reader stored.
	 */
	private final Object supplyDetail;

	public InventorySupply(String sellerSKU, String fnsku, String asin, String condition, Integer totalSupplyQuantity, Integer inStockSupplyQuantity, Timepoint earliestAvailability, Object supplyDetail) {
		this.sellerSKU = sellerSKU;
		this.fnsku = fnsku;
		this.asin = asin;
		this.condition = condition;
		this.totalSupplyQuantity = totalSupplyQuantity;
		this.inStockSupplyQuantity = inStockSupplyQuantity;
		this.earliestAvailability = earliestAvailability;
		this.supplyDetail = supplyDetail;
	}

	public String getSellerSKU() {
		return sellerSKU;
	}

	public String getFNSKU() {
		return fnsku;
	}

	public String getASIN() {
		return asin;
	}

	public String getCondition() {
		return condition;
	}

	public Integer getTotalSupplyQuantity() {
		return totalSupplyQuantity;
	}

	public Integer getInStockSupplyQuantity() {
		return inStockSupplyQuantity;
	}

	public Timepoint getEarliestAvailability() {
		return earliestAvailability;
	}

	public Object getSupplyDetail() {
		return supplyDetail;
	}
}
