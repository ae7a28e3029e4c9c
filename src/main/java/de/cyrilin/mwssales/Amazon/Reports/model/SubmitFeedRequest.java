/*
 * Collects everything a SubmitFeed call sends. Merchant, marketplace ids and feed type go as
 * parameters, and the feed itself is an input stream with its MD5 digest as text. Each field
 * starts null and has a plain setter.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.io.InputStream;

/** The SubmitFeed call: Merchant, MarketplaceIdList.Id.n, FeedType; the feed is the body, with its Content-MD5. */
public class SubmitFeedRequest {

	private String merchant;
	private IdList marketplaceIdList;
	private String feedType;
	private InputStream feedContent;
	/**
	 * Content-MD5 has to describe exactly the bytes the stream yields; nothing here computes or
	 * checks it, so set it together with the content.
	 */
	private String contentMD5;

	public SubmitFeedRequest() {
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public IdList getMarketplaceIdList() {
		return marketplaceIdList;
	}

	public void setMarketplaceIdList(IdList marketplaceIdList) {
		this.marketplaceIdList = marketplaceIdList;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public InputStream getFeedContent() {
		return feedContent;
	}

	public void setFeedContent(InputStream feedContent) {
		this.feedContent = feedContent;
	}

	public String getContentMD5() {
		return contentMD5;
	}

	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}
}
