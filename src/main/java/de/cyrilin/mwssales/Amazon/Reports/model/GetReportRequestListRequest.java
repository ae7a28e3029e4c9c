/*
 * Holds the merchant and the request ids to look up. Merchant uses a void setter, while the id
 * list uses a with-method that returns this, so it can end a construction chain.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The GetReportRequestList call: Merchant, ReportRequestIdList.Id.n. */
public class GetReportRequestListRequest {

	private String merchant;
	private IdList reportRequestIdList;

	public GetReportRequestListRequest() {
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public IdList getReportRequestIdList() {
		return reportRequestIdList;
	}

	public GetReportRequestListRequest withReportRequestIdList(IdList reportRequestIdList) {
		this.reportRequestIdList = reportRequestIdList;
		return this;
	}
}
