package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The GetMyPriceForASIN call: SellerId, MarketplaceId and ASINList.ASIN.n. */
public class GetMyPriceForASINRequest extends AbstractMwsObject {

	private String sellerId;
	private String marketplaceId;
	private ASINListType asinList;

	public GetMyPriceForASINRequest() {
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
		w.write("SellerId", sellerId);
		w.write("MarketplaceId", marketplaceId);
		w.write("ASINList", asinList);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("GetMyPriceForASINRequest", this);
	}
}
