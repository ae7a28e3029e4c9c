/*
 * One of the seller's own offers. It nests a full PriceType as BuyingPrice and a single MoneyType
 * as RegularPrice, and each child handles its own fields when read or written.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** One of the seller's own offers: the buying price and the regular price. */
public class OfferType extends AbstractMwsObject {

	private PriceType buyingPrice;
	/**
	 * Only an amount and a currency, not the three-part PriceType used for buyingPrice.
	 */
	private MoneyType regularPrice;

	public OfferType() {
	}

	public PriceType getBuyingPrice() {
		return buyingPrice;
	}

	public MoneyType getRegularPrice() {
		return regularPrice;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		buyingPrice = r.read("BuyingPrice", PriceType.class);
		regularPrice = r.read("RegularPrice", MoneyType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("BuyingPrice", buyingPrice);
		w.write("RegularPrice", regularPrice);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Offer", this);
	}
}
