/*
 * Builds Amazon feed XML documents for price, sale price, inventory quantity and order fulfillment
 * as plain strings by concatenation. Each public feed builder wraps exactly one message with
 * MessageID 1 in startEnvelop, then the merchant header, then the message body, then endEnvelop,
 * so the envelope helpers only form a valid document when called in that order. Both fulfillment
 * builders accept ready-made item XML, such as the string from buildShipmentItem, and splice it in
 * after FulfillmentData.
 */
package de.cyrilin.mwssales.Amazon.Reports.helper;

import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FeedXMLBuilder {
	public static String getPriceXML(String price, String sku, String merchant, String currency) {
		return  startEnvelop() + getAmazonHeader(merchant) +
				"<MessageType>Price</MessageType>" +
				"<Message><MessageID>1</MessageID><Price>" +
				"<SKU>" + sku + "</SKU>" +
				"<StandardPrice currency=\"" + currency + "\">" + price + "</StandardPrice>" +
				"</Price></Message>" +
				endEnvelop();	
	}
	/**
	 * The same currency attribute is written on both StandardPrice and SalePrice, and the sale
	 * dates are inserted exactly as passed.
	 */
	public static String getPromotionPriceXML(String price, String promotionPrice, String startDate, String stopDate, String sku, String merchant, String currency) {
		return  startEnvelop() + getAmazonHeader(merchant) +
				"<MessageType>Price</MessageType>" +
				"<Message><MessageID>1</MessageID><Price>" +
				"<SKU>" + sku + "</SKU>"+
				"<StandardPrice currency=\"" + currency + "\">" + price + "</StandardPrice>"+
				"<Sale><StartDate>" + startDate + "</StartDate>" +
				"<EndDate>" + stopDate + "</EndDate>"+ 
				"<SalePrice currency=\"" + currency + "\">" + promotionPrice + "</SalePrice>" +
				"</Sale>"+
				"</Price></Message>" +
				endEnvelop();	
	}
	/**
	 * OperationType is always Update, so the quantity given replaces the stock value for that SKU
	 * rather than adding to it.
	 */
	public static String getQuantityXML(String quantity, String sku, String merchant) {
		return  startEnvelop() + getAmazonHeader(merchant) +
				"<MessageType>Inventory</MessageType>" +
				"<Message><MessageID>1</MessageID><OperationType>Update</OperationType><Inventory>" +
				"<SKU>" + sku+ "</SKU>"+ 
				"<Quantity>" + quantity+ "</Quantity>" +
				"</Inventory></Message>" +
				endEnvelop();	
	}
	
	public static String startEnvelop() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<AmazonEnvelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"amzn-envelope.xsd\">";
	}

	public static String endEnvelop() {
		return "</AmazonEnvelope>";
	}
	public static String getAmazonHeader(String merchant) {
		return "<Header>" +
				"<DocumentVersion>1.01</DocumentVersion>" +
				"<MerchantIdentifier>" + merchant + "</MerchantIdentifier>" +
				"</Header>";
	}
	/**
	 * The literal Z suffix matches the output only because the formatter's zone is set to UTC
	 * before formatting; a new formatter per call shares no SimpleDateFormat state between
	 * threads.
	 */
	private static String getXMLDateNow() {
		SimpleDateFormat parser=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		return parser.format(new Date());
	}
	public static String getOneCompleteOrderShipmentXMLWithCarriername(String amazonOrderID, String fulfillmentDate,String carriername,String shippingMethod,String tracking,String merchant, String itemXML) {
		// A null fulfillment date defaults to the current UTC time.
		if (fulfillmentDate == null) {
			fulfillmentDate = FeedXMLBuilder.getXMLDateNow();
		}
		
		// Null item XML becomes empty, so the message then carries no Item elements.
		if (itemXML == null) {
			itemXML = "";
		}
		String result = startEnvelop() + getAmazonHeader(merchant) +
				"<MessageType>OrderFulfillment</MessageType>" +
				"<Message><MessageID>1</MessageID><OrderFulfillment>" +
				"<AmazonOrderID>" + amazonOrderID + "</AmazonOrderID>" +
				"<FulfillmentDate>" + fulfillmentDate+ "</FulfillmentDate>" +
				"<FulfillmentData>" +
				"<CarrierName>" + carriername+  "</CarrierName>";
		// Shipping method and tracking number are left out when null or empty, but CarrierName is
		// always written, even when null.
		if (shippingMethod != null && shippingMethod.length() > 0 ) {
			result += "<ShippingMethod>" + shippingMethod + "</ShippingMethod>";
		}
		if (tracking != null && tracking.length() > 0 ) {
			result += "<ShipperTrackingNumber>" + tracking + "</ShipperTrackingNumber>";
		}
		result += "</FulfillmentData>" + itemXML +
				"</OrderFulfillment></Message>" +
				endEnvelop();	
		return result;
	}
	
	/**
	 * Identical to the carrier-name variant except that the carrier goes into a CarrierCode
	 * element.
	 */
	public static String getOneCompleteOrderShipmentXMLWithCarriercode(String amazonOrderID, String fulfillmentDate,String carriercode,String shippingMethod,String tracking,String merchant, String itemXML) {
		if (fulfillmentDate == null) {
			fulfillmentDate = FeedXMLBuilder.getXMLDateNow();
		}
		
		if (itemXML == null) {
			itemXML = "";
		}
		String result = startEnvelop() + getAmazonHeader(merchant) +
				"<MessageType>OrderFulfillment</MessageType>" +
				"<Message><MessageID>1</MessageID><OrderFulfillment>" +
				"<AmazonOrderID>" + amazonOrderID + "</AmazonOrderID>" +
				"<FulfillmentDate>" + fulfillmentDate+ "</FulfillmentDate>" +
				"<FulfillmentData>" +
				"<CarrierCode>" + carriercode+  "</CarrierCode>";
		if (shippingMethod != null && shippingMethod.length() > 0 ) {
			result += "<ShippingMethod>" + shippingMethod + "</ShippingMethod>";
		}
		if (tracking != null && tracking.length() > 0 ) {
			result += "<ShipperTrackingNumber>" + tracking + "</ShipperTrackingNumber>";
		}
		result += "</FulfillmentData>" + itemXML +
				"</OrderFulfillment></Message>" +
				endEnvelop();	
		return result;
	}
	
	// Items with a quantity of -1 are skipped; returns null if nothing is to be shipped.
	public static  String buildShipmentItem(List<OrderItem> items) {
		// Item elements are appended in list order; an empty list yields null.
		String buffy ="";
		int proveQuantity = 0;
		for (OrderItem item: items)  {
			String itemCode = item.getOrderItemId();
			int quantityToSend = item.getToShip();
			// Only -1 is skipped, so an item with toShip 0 still produces an Item with Quantity 0.
			if (quantityToSend != -1) {		
				buffy +="<Item><AmazonOrderItemCode>" + itemCode + "</AmazonOrderItemCode><Quantity>" + quantityToSend + "</Quantity></Item>";
				proveQuantity += quantityToSend;
			}
		}
		// Example: toShip values 2, -1 and 0 give two Item elements and a total of 2, so the XML
		// is returned; values -1 and 0 give a total of 0 and null. A null result passed to a
		// fulfillment builder becomes empty item XML.
		if (proveQuantity==0 ) buffy = null;
		return buffy;
	}

}
