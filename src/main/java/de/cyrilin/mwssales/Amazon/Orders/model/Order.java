/*
 * Holds one order as read from an Orders reply, plus a local numeric id. readFragmentFrom assigns
 * each of the other 27 fields from the element of the same name. Dates become XML calendars,
 * status, channel and payment method become enums, the address and total become nested objects,
 * and the two item counts go through toInt. Setters let the app fill or change fields outside a
 * reply. Getters return the stored objects themselves, not copies.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** An order as the service returns it; Id is the local row id. */
public class Order extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * readFragmentFrom does not touch it, so reading a reply into an Order keeps its row id; a new
	 * Order holds 0.
	 */
	private long id;
	private String amazonOrderId;
	private String sellerOrderId;
	/**
	 * Dates are XML calendar values as the reader produced them; this class does no time-zone
	 * conversion.
	 */
	private XMLGregorianCalendar purchaseDate;
	private XMLGregorianCalendar lastUpdateDate;
	/**
	 * Enum-typed, unlike salesChannel and orderChannel below, which stay plain strings.
	 */
	private OrderStatusEnum orderStatus;
	private FulfillmentChannelEnum fulfillmentChannel;
	private String salesChannel;
	private String orderChannel;
	private String shipServiceLevel;
	/**
	 * Nested Address read as a whole; null on a new Order.
	 */
	private Address shippingAddress;
	/**
	 * Money keeps its amount as text, so totals are not parsed here.
	 */
	private Money orderTotal;
	/**
	 * Primitive counts: a new Order holds 0, and the reader's Integer goes through toInt before it
	 * is stored.
	 */
	private int numberOfItemsShipped;
	private int numberOfItemsUnshipped;
	private PaymentExecutionDetailItemList paymentExecutionDetail;
	private PaymentMethodEnum paymentMethod;
	private String marketplaceId;
	private String buyerEmail;
	private String buyerName;
	private String shipmentServiceLevelCategory;
	/**
	 * Boxed Boolean, so besides true and false it can be null.
	 */
	private Boolean shippedByAmazonTFM;
	private String tfmShipmentStatus;
	private String cbaDisplayableShippingLabel;
	private String orderType;
	/**
	 * Ship and delivery windows, each an XML calendar read under its own element name.
	 */
	private XMLGregorianCalendar earliestShipDate;
	private XMLGregorianCalendar latestShipDate;
	private XMLGregorianCalendar earliestDeliveryDate;
	private XMLGregorianCalendar latestDeliveryDate;

	public Order() {
	}

	public long getId() {
		return id;
	}

	/**
	 * Stores the row id as given; nothing in this class checks it.
	 */
	public void setId(long value) {
		id = value;
	}

	public String getAmazonOrderId() {
		return amazonOrderId;
	}

	public void setAmazonOrderId(String value) {
		amazonOrderId = value;
	}

	public String getSellerOrderId() {
		return sellerOrderId;
	}

	public void setSellerOrderId(String value) {
		sellerOrderId = value;
	}

	public XMLGregorianCalendar getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(XMLGregorianCalendar value) {
		purchaseDate = value;
	}

	public XMLGregorianCalendar getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(XMLGregorianCalendar value) {
		lastUpdateDate = value;
	}

	public OrderStatusEnum getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatusEnum value) {
		orderStatus = value;
	}

	public FulfillmentChannelEnum getFulfillmentChannel() {
		return fulfillmentChannel;
	}

	public void setFulfillmentChannel(FulfillmentChannelEnum value) {
		fulfillmentChannel = value;
	}

	public String getSalesChannel() {
		return salesChannel;
	}

	public void setSalesChannel(String value) {
		salesChannel = value;
	}

	public String getOrderChannel() {
		return orderChannel;
	}

	public void setOrderChannel(String value) {
		orderChannel = value;
	}

	public String getShipServiceLevel() {
		return shipServiceLevel;
	}

	public void setShipServiceLevel(String value) {
		shipServiceLevel = value;
	}

	/**
	 * Returns the stored Address itself, so changing it changes this order.
	 */
	public Address getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(Address value) {
		shippingAddress = value;
	}

	/**
	 * Returns the stored Money object, not a copy.
	 */
	public Money getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(Money value) {
		orderTotal = value;
	}

	public int getNumberOfItemsShipped() {
		return numberOfItemsShipped;
	}

	/**
	 * Setters store values as given and check no ranges, so negative counts are accepted.
	 */
	public void setNumberOfItemsShipped(int value) {
		numberOfItemsShipped = value;
	}

	public int getNumberOfItemsUnshipped() {
		return numberOfItemsUnshipped;
	}

	public void setNumberOfItemsUnshipped(int value) {
		numberOfItemsUnshipped = value;
	}

	/**
	 * Returns the stored list object, not a copy.
	 */
	public PaymentExecutionDetailItemList getPaymentExecutionDetail() {
		return paymentExecutionDetail;
	}

	public void setPaymentExecutionDetail(PaymentExecutionDetailItemList value) {
		paymentExecutionDetail = value;
	}

	public PaymentMethodEnum getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethodEnum value) {
		paymentMethod = value;
	}

	public String getMarketplaceId() {
		return marketplaceId;
	}

	public void setMarketplaceId(String value) {
		marketplaceId = value;
	}

	public String getBuyerEmail() {
		return buyerEmail;
	}

	public void setBuyerEmail(String value) {
		buyerEmail = value;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String value) {
		buyerName = value;
	}

	public String getShipmentServiceLevelCategory() {
		return shipmentServiceLevelCategory;
	}

	public void setShipmentServiceLevelCategory(String value) {
		shipmentServiceLevelCategory = value;
	}

	/**
	 * May return null; unboxing it into a boolean without a check throws NullPointerException.
	 */
	public Boolean getShippedByAmazonTFM() {
		return shippedByAmazonTFM;
	}

	public void setShippedByAmazonTFM(Boolean value) {
		shippedByAmazonTFM = value;
	}

	public String getTFMShipmentStatus() {
		return tfmShipmentStatus;
	}

	public void setTFMShipmentStatus(String value) {
		tfmShipmentStatus = value;
	}

	public String getCbaDisplayableShippingLabel() {
		return cbaDisplayableShippingLabel;
	}

	public void setCbaDisplayableShippingLabel(String value) {
		cbaDisplayableShippingLabel = value;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String value) {
		orderType = value;
	}

	public XMLGregorianCalendar getEarliestShipDate() {
		return earliestShipDate;
	}

	public void setEarliestShipDate(XMLGregorianCalendar value) {
		earliestShipDate = value;
	}

	public XMLGregorianCalendar getLatestShipDate() {
		return latestShipDate;
	}

	public void setLatestShipDate(XMLGregorianCalendar value) {
		latestShipDate = value;
	}

	public XMLGregorianCalendar getEarliestDeliveryDate() {
		return earliestDeliveryDate;
	}

	public void setEarliestDeliveryDate(XMLGregorianCalendar value) {
		earliestDeliveryDate = value;
	}

	public XMLGregorianCalendar getLatestDeliveryDate() {
		return latestDeliveryDate;
	}

	public void setLatestDeliveryDate(XMLGregorianCalendar value) {
		latestDeliveryDate = value;
	}

	/**
	 * Reassigns every field except id from the reader. Values set earlier by setters are replaced,
	 * including by whatever the reader returns for elements missing from the reply.
	 */
	@Override
	public void readFragmentFrom(MwsReader r) {
		amazonOrderId = r.read("AmazonOrderId", String.class);
		sellerOrderId = r.read("SellerOrderId", String.class);
		purchaseDate = r.read("PurchaseDate", XMLGregorianCalendar.class);
		lastUpdateDate = r.read("LastUpdateDate", XMLGregorianCalendar.class);
		// The enum class is handed to the reader, which returns a constant of that type.
		orderStatus = r.read("OrderStatus", OrderStatusEnum.class);
		fulfillmentChannel = r.read("FulfillmentChannel", FulfillmentChannelEnum.class);
		salesChannel = r.read("SalesChannel", String.class);
		orderChannel = r.read("OrderChannel", String.class);
		shipServiceLevel = r.read("ShipServiceLevel", String.class);
		// Read as a nested Address object rather than as text.
		shippingAddress = r.read("ShippingAddress", Address.class);
		orderTotal = r.read("OrderTotal", Money.class);
		// The reader returns an Integer; toInt turns it into the int the field needs.
		numberOfItemsShipped = toInt(r.read("NumberOfItemsShipped", Integer.class));
		numberOfItemsUnshipped = toInt(r.read("NumberOfItemsUnshipped", Integer.class));
		// The payment execution details arrive as one list object.
		paymentExecutionDetail = r.read("PaymentExecutionDetail", PaymentExecutionDetailItemList.class);
		paymentMethod = r.read("PaymentMethod", PaymentMethodEnum.class);
		marketplaceId = r.read("MarketplaceId", String.class);
		buyerEmail = r.read("BuyerEmail", String.class);
		buyerName = r.read("BuyerName", String.class);
		shipmentServiceLevelCategory = r.read("ShipmentServiceLevelCategory", String.class);
		// Read as a Boolean object, matching the boxed field.
		shippedByAmazonTFM = r.read("ShippedByAmazonTFM", Boolean.class);
		tfmShipmentStatus = r.read("TFMShipmentStatus", String.class);
		cbaDisplayableShippingLabel = r.read("CbaDisplayableShippingLabel", String.class);
		orderType = r.read("OrderType", String.class);
		earliestShipDate = r.read("EarliestShipDate", XMLGregorianCalendar.class);
		latestShipDate = r.read("LatestShipDate", XMLGregorianCalendar.class);
		earliestDeliveryDate = r.read("EarliestDeliveryDate", XMLGregorianCalendar.class);
		latestDeliveryDate = r.read("LatestDeliveryDate", XMLGregorianCalendar.class);
	}
}
