/*
 * Collects the filters of a GetReportList call. Merchant, max count and type list use plain
 * setters, while the request id list uses a with-method that returns this for chaining. All four
 * start null, and maxCount is a boxed Integer, so an unset limit stays distinct from zero.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The GetReportList call: Merchant, MaxCount, ReportTypeList.Type.n, ReportRequestIdList.Id.n. */
public class GetReportListRequest {

	private String merchant;
	private Integer maxCount;
	private TypeList reportTypeList;
	private IdList reportRequestIdList;

	public GetReportListRequest() {
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public TypeList getReportTypeList() {
		return reportTypeList;
	}

	public void setReportTypeList(TypeList reportTypeList) {
		this.reportTypeList = reportTypeList;
	}

	public IdList getReportRequestIdList() {
		return reportRequestIdList;
	}

	public GetReportListRequest withReportRequestIdList(IdList reportRequestIdList) {
		this.reportRequestIdList = reportRequestIdList;
		return this;
	}
}
