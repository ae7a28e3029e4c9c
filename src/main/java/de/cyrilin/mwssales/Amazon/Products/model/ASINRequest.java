/*
 * Base for calls that take a seller, a marketplace and an ASIN list. The subclass passes only its
 * operation name, which writeTo turns into the element name, e.g. GetCompetitivePricingForASIN
 * gives GetCompetitivePricingForASINRequest.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** A call on a list of ASINs: SellerId, MarketplaceId and ASINList.ASIN.n; the subclass names the operation. */
abstract class ASINRequest extends AbstractMwsObject {

	private final String operation;
	private String sellerId;
	private String marketplaceId;
	private ASINListType asinList;

	ASINRequest(String operation) {
		this.operation = operation;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setMarketplaceId(String marketplaceId) {
		this.marketplaceId = marketplaceId;
	}

	public void setASINList(ASINListType asinList) {
		this.asinList = asinList;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		sellerId = r.read("SellerId", String.class);
		marketplaceId = r.read("MarketplaceId", String.class);
		asinList = r.read("ASINList", ASINListType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		// Parameters are written in this order, and any field still unset is handed to the writer
		// as null.
		w.write("SellerId", sellerId);
		w.write("MarketplaceId", marketplaceId);
		w.write("ASINList", asinList);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write(operation + "Request", this);
	}
}
