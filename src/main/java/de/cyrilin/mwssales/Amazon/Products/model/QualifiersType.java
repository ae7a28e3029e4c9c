/*
 * Describes what sets one lowest offer apart: item condition, fulfillment channel, domestic
 * shipping, shipping time and seller feedback rating. Every field except the shipping time keeps
 * the raw string read from the answer, so callers compare or parse these values themselves. The
 * shipping time nests a ShippingTimeType that reads its own Max child.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** What sets a lowest offer apart: condition, channel, shipping, feedback. */
public class QualifiersType extends AbstractMwsObject {

	private String itemCondition;
	private String fulfillmentChannel;
	/**
	 * A String, not a Boolean, so the answer's text is kept unchanged.
	 */
	private String shipsDomestically;
	private ShippingTimeType shippingTime;
	/**
	 * Kept as text; any conversion to a number is left to the caller.
	 */
	private String sellerPositiveFeedbackRating;

	public QualifiersType() {
	}

	public String getItemCondition() {
		return itemCondition;
	}

	public String getFulfillmentChannel() {
		return fulfillmentChannel;
	}

	public String getShipsDomestically() {
		return shipsDomestically;
	}

	public ShippingTimeType getShippingTime() {
		return shippingTime;
	}

	public String getSellerPositiveFeedbackRating() {
		return sellerPositiveFeedbackRating;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		itemCondition = r.read("ItemCondition", String.class);
		fulfillmentChannel = r.read("FulfillmentChannel", String.class);
		shipsDomestically = r.read("ShipsDomestically", String.class);
		shippingTime = r.read("ShippingTime", ShippingTimeType.class);
		sellerPositiveFeedbackRating = r.read("SellerPositiveFeedbackRating", String.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("ItemCondition", itemCondition);
		w.write("FulfillmentChannel", fulfillmentChannel);
		w.write("ShipsDomestically", shipsDomestically);
		w.write("ShippingTime", shippingTime);
		w.write("SellerPositiveFeedbackRating", sellerPositiveFeedbackRating);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Qualifiers", this);
	}
}
