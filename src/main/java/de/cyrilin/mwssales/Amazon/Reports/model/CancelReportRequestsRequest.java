/*
 * Holds the two inputs of a CancelReportRequests call; the empty constructor leaves both null, and
 * each is then set on its own through a plain setter.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The CancelReportRequests call: Merchant, ReportRequestIdList.Id.n. */
public class CancelReportRequestsRequest {

	private String merchant;
	private IdList reportRequestIdList;

	public CancelReportRequestsRequest() {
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

	public void setReportRequestIdList(IdList reportRequestIdList) {
		this.reportRequestIdList = reportRequestIdList;
	}
}
