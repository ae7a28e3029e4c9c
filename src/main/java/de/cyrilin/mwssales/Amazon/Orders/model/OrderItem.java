/*
 * Holds one line of an order as read from a ListOrderItems reply, plus three fields the app fills
 * itself. readFragmentFrom assigns the 25 service fields from elements of the same names. Prices,
 * taxes, discounts and fees are read as Money objects, quantities go through toInt, and the
 * invoice data becomes an InvoiceData object. Six Money fields and the two condition ids have
 * isSet methods, which test only for null. The other nullable fields have none, so callers check
 * those directly.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** An order item; Id, AmazonID (its order) and ToShip are kept by the app only. */
public class OrderItem extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * readFragmentFrom assigns neither this field, amazonID nor toShip, so reading a reply keeps
	 * them.
	 */
	private long id;
	/**
	 * Filled only through setAmazonID; a new item holds null.
	 */
	private String amazonID;
	private String asin;
	private String sellerSKU;
	private String orderItemId;
	private String title;
	/**
	 * Primitive ints: a new item holds 0, and values that are read go through toInt.
	 */
	private int quantityOrdered;
	private int quantityShipped;
	/**
	 * Set only through setToShip and starts at 0; no code here relates it to the two quantities.
	 */
	private int toShip;
	/**
	 * Each Money field below is null until it is read or set.
	 */
	private Money itemPrice;
	private Money shippingPrice;
	private Money giftWrapPrice;
	private Money itemTax;
	private Money shippingTax;
	private Money giftWrapTax;
	private Money shippingDiscount;
	private Money promotionDiscount;
	/**
	 * A list object, not Money, and it has no isSet method.
	 */
	private PromotionIdList promotionIds;
	private Money codFee;
	private Money codFeeDiscount;
	private String giftMessageText;
	private String giftWrapLevel;
	private InvoiceData invoiceData;
	private String conditionNote;
	private String conditionId;
	private String conditionSubtypeId;
	/**
	 * Kept as plain strings, unlike the XML calendar dates on Order, so no date parsing happens.
	 */
	private String scheduledDeliveryStartDate;
	private String scheduledDeliveryEndDate;

	public OrderItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public String getAmazonID() {
		return amazonID;
	}

	public void setAmazonID(String value) {
		amazonID = value;
	}

	public String getASIN() {
		return asin;
	}

	public void setASIN(String value) {
		asin = value;
	}

	public String getSellerSKU() {
		return sellerSKU;
	}

	public void setSellerSKU(String value) {
		sellerSKU = value;
	}

	public String getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(String value) {
		orderItemId = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	/**
	 * Setters store values without range checks, so negative quantities are accepted.
	 */
	public void setQuantityOrdered(int value) {
		quantityOrdered = value;
	}

	public int getQuantityShipped() {
		return quantityShipped;
	}

	public void setQuantityShipped(int value) {
		quantityShipped = value;
	}

	/**
	 * Returns 0 unless setToShip was called.
	 */
	public int getToShip() {
		return toShip;
	}

	public void setToShip(int value) {
		toShip = value;
	}

	public Money getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(Money value) {
		itemPrice = value;
	}

	public Money getShippingPrice() {
		return shippingPrice;
	}

	public void setShippingPrice(Money value) {
		shippingPrice = value;
	}

	public Money getGiftWrapPrice() {
		return giftWrapPrice;
	}

	public void setGiftWrapPrice(Money value) {
		giftWrapPrice = value;
	}

	/**
	 * True when the field is non-null; a Money whose own fields are all null still counts as set.
	 */
	public boolean isSetGiftWrapPrice() {
		return giftWrapPrice != null;
	}

	public Money getItemTax() {
		return itemTax;
	}

	public void setItemTax(Money value) {
		itemTax = value;
	}

	public boolean isSetItemTax() {
		return itemTax != null;
	}

	public Money getShippingTax() {
		return shippingTax;
	}

	public void setShippingTax(Money value) {
		shippingTax = value;
	}

	public boolean isSetShippingTax() {
		return shippingTax != null;
	}

	public Money getGiftWrapTax() {
		return giftWrapTax;
	}

	public void setGiftWrapTax(Money value) {
		giftWrapTax = value;
	}

	public boolean isSetGiftWrapTax() {
		return giftWrapTax != null;
	}

	public Money getShippingDiscount() {
		return shippingDiscount;
	}

	public void setShippingDiscount(Money value) {
		shippingDiscount = value;
	}

	public boolean isSetShippingDiscount() {
		return shippingDiscount != null;
	}

	public Money getPromotionDiscount() {
		return promotionDiscount;
	}

	public void setPromotionDiscount(Money value) {
		promotionDiscount = value;
	}

	public boolean isSetPromotionDiscount() {
		return promotionDiscount != null;
	}

	public PromotionIdList getPromotionIds() {
		return promotionIds;
	}

	public void setPromotionIds(PromotionIdList value) {
		promotionIds = value;
	}

	/**
	 * Returns the stored Money itself; the two COD fields have no isSet method.
	 */
	public Money getCODFee() {
		return codFee;
	}

	public void setCODFee(Money value) {
		codFee = value;
	}

	public Money getCODFeeDiscount() {
		return codFeeDiscount;
	}

	public void setCODFeeDiscount(Money value) {
		codFeeDiscount = value;
	}

	public String getGiftMessageText() {
		return giftMessageText;
	}

	public void setGiftMessageText(String value) {
		giftMessageText = value;
	}

	public String getGiftWrapLevel() {
		return giftWrapLevel;
	}

	public void setGiftWrapLevel(String value) {
		giftWrapLevel = value;
	}

	/**
	 * Returns the stored InvoiceData, null until it is read or set.
	 */
	public InvoiceData getInvoiceData() {
		return invoiceData;
	}

	public void setInvoiceData(InvoiceData value) {
		invoiceData = value;
	}

	public String getConditionNote() {
		return conditionNote;
	}

	public void setConditionNote(String value) {
		conditionNote = value;
	}

	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String value) {
		conditionId = value;
	}

	/**
	 * Checks only for null, so an empty string counts as set.
	 */
	public boolean isSetConditionId() {
		return conditionId != null;
	}

	public String getConditionSubtypeId() {
		return conditionSubtypeId;
	}

	public void setConditionSubtypeId(String value) {
		conditionSubtypeId = value;
	}

	public boolean isSetConditionSubtypeId() {
		return conditionSubtypeId != null;
	}

	public String getScheduledDeliveryStartDate() {
		return scheduledDeliveryStartDate;
	}

	public void setScheduledDeliveryStartDate(String value) {
		scheduledDeliveryStartDate = value;
	}

	public String getScheduledDeliveryEndDate() {
		return scheduledDeliveryEndDate;
	}

	public void setScheduledDeliveryEndDate(String value) {
		scheduledDeliveryEndDate = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		asin = r.read("ASIN", String.class);
		sellerSKU = r.read("SellerSKU", String.class);
		orderItemId = r.read("OrderItemId", String.class);
		title = r.read("Title", String.class);
		// The reader yields an Integer; toInt converts it for the primitive field.
		quantityOrdered = toInt(r.read("QuantityOrdered", Integer.class));
		quantityShipped = toInt(r.read("QuantityShipped", Integer.class));
		// Each Money element is read as a nested object, not as text.
		itemPrice = r.read("ItemPrice", Money.class);
		shippingPrice = r.read("ShippingPrice", Money.class);
		giftWrapPrice = r.read("GiftWrapPrice", Money.class);
		itemTax = r.read("ItemTax", Money.class);
		shippingTax = r.read("ShippingTax", Money.class);
		giftWrapTax = r.read("GiftWrapTax", Money.class);
		shippingDiscount = r.read("ShippingDiscount", Money.class);
		promotionDiscount = r.read("PromotionDiscount", Money.class);
		// The promotion ids arrive as one list object.
		promotionIds = r.read("PromotionIds", PromotionIdList.class);
		codFee = r.read("CODFee", Money.class);
		codFeeDiscount = r.read("CODFeeDiscount", Money.class);
		giftMessageText = r.read("GiftMessageText", String.class);
		giftWrapLevel = r.read("GiftWrapLevel", String.class);
		// Read as a nested InvoiceData object.
		invoiceData = r.read("InvoiceData", InvoiceData.class);
		conditionNote = r.read("ConditionNote", String.class);
		conditionId = r.read("ConditionId", String.class);
		conditionSubtypeId = r.read("ConditionSubtypeId", String.class);
		// Read as a String, not as a calendar.
		scheduledDeliveryStartDate = r.read("ScheduledDeliveryStartDate", String.class);
		scheduledDeliveryEndDate = r.read("ScheduledDeliveryEndDate", String.class);
	}
}
