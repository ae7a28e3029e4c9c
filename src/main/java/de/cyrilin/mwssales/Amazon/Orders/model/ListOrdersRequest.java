/*
 * Filter parameters for ListOrders, set one by one and written by writeFragmentTo under fixed
 * names in a fixed order.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

public class ListOrdersRequest extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private String sellerId;
	/**
	 * Bounds of the creation window as XML calendar values; each is written under its own
	 * parameter name.
	 */
	private XMLGregorianCalendar createdAfter;
	private XMLGregorianCalendar createdBefore;
	/**
	 * The three list filters are whole objects, and each writes its entries beneath the parameter
	 * name used here.
	 */
	private MarketplaceIdList marketplaceId;
	private OrderStatusList orderStatus;
	private FulfillmentChannelList fulfillmentChannel;
	private String buyerEmail;
	/**
	 * Boxed so it can stay null when no page size is chosen.
	 */
	private Integer maxResultsPerPage;

	public void setSellerId(String value) {
		sellerId = value;
	}

	public void setCreatedAfter(XMLGregorianCalendar value) {
		createdAfter = value;
	}

	public void setCreatedBefore(XMLGregorianCalendar value) {
		createdBefore = value;
	}

	public void setMarketplaceId(MarketplaceIdList value) {
		marketplaceId = value;
	}

	public void setOrderStatus(OrderStatusList value) {
		orderStatus = value;
	}

	public void setFulfillmentChannel(FulfillmentChannelList value) {
		fulfillmentChannel = value;
	}

	public void setBuyerEmail(String value) {
		buyerEmail = value;
	}

	public void setMaxResultsPerPage(Integer value) {
		maxResultsPerPage = value;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
		w.write("CreatedAfter", createdAfter);
		w.write("CreatedBefore", createdBefore);
		w.write("MarketplaceId", marketplaceId);
		w.write("OrderStatus", orderStatus);
		w.write("FulfillmentChannel", fulfillmentChannel);
		w.write("BuyerEmail", buyerEmail);
		w.write("MaxResultsPerPage", maxResultsPerPage);
	}
}
