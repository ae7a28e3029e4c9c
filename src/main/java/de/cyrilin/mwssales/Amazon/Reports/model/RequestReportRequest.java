/*
 * Collects the inputs of a RequestReport call. Marketplace ids and report type are set through
 * with-methods that return this and can be chained. setMerchant returns void, so it has to be a
 * separate statement.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The RequestReport call: Merchant, MarketplaceIdList.Id.n, ReportType. */
public class RequestReportRequest {

	private String merchant;
	private IdList marketplaceIdList;
	private String reportType;

	public RequestReportRequest() {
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

	public RequestReportRequest withMarketplaceIdList(IdList marketplaceIdList) {
		this.marketplaceIdList = marketplaceIdList;
		return this;
	}

	public String getReportType() {
		return reportType;
	}

	public RequestReportRequest withReportType(String reportType) {
		this.reportType = reportType;
		return this;
	}
}
