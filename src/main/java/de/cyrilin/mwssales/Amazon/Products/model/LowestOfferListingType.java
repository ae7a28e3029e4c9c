/*
 * One entry of the lowest-offer list: its qualifiers, the seller's feedback count and its price,
 * each nested type reading and writing its own children through the same reader and writer.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** One of the lowest offers for a product. */
public class LowestOfferListingType extends AbstractMwsObject {

	private QualifiersType qualifiers;
	/**
	 * Boxed Integer, so it is null until readFragmentFrom sets it; unboxing it before then throws
	 * NullPointerException.
	 */
	private Integer sellerFeedbackCount;
	private PriceType price;

	public LowestOfferListingType() {
	}

	public QualifiersType getQualifiers() {
		return qualifiers;
	}

	public Integer getSellerFeedbackCount() {
		return sellerFeedbackCount;
	}

	public PriceType getPrice() {
		return price;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		qualifiers = r.read("Qualifiers", QualifiersType.class);
		sellerFeedbackCount = r.read("SellerFeedbackCount", Integer.class);
		price = r.read("Price", PriceType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("Qualifiers", qualifiers);
		w.write("SellerFeedbackCount", sellerFeedbackCount);
		w.write("Price", price);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("LowestOfferListing", this);
	}
}
