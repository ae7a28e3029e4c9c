package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The GetLowestOfferListingsForASIN call: SellerId, MarketplaceId and ASINList.ASIN.n, ExcludeMe. */
public class GetLowestOfferListingsForASINRequest extends AbstractMwsObject {

	private String sellerId;
	private String marketplaceId;
	private ASINListType asinList;
	private Boolean excludeMe;

	public GetLowestOfferListingsForASINRequest() {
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

	public void setExcludeMe(Boolean excludeMe) {
		this.excludeMe = excludeMe;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		sellerId = r.read("SellerId", String.class);
		marketplaceId = r.read("MarketplaceId", String.class);
		asinList = r.read("ASINList", ASINListType.class);
		excludeMe = r.read("ExcludeMe", Boolean.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("SellerId", sellerId);
		w.write("MarketplaceId", marketplaceId);
		w.write("ASINList", asinList);
		w.write("ExcludeMe", excludeMe);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetLowestOfferListingsForASINRequest", this);
	}
}
