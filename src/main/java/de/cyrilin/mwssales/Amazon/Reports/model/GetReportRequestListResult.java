/*
 * Holds one page of report requests with the paging token and has-next flag of the answer. hasNext
 * is a boxed Boolean, so unlike the primitive flag in GetReportListResult it can hold null.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.List;

/** A page of report requests. */
public class GetReportRequestListResult {

	private String nextToken;
	private Boolean hasNext;
	private List<ReportRequestInfo> reportRequestInfoList;

	public GetReportRequestListResult(String nextToken, Boolean hasNext, List<ReportRequestInfo> reportRequestInfoList) {
		this.nextToken = nextToken;
		this.hasNext = hasNext;
		this.reportRequestInfoList = reportRequestInfoList;
	}

	public List<ReportRequestInfo> getReportRequestInfoList() {
		return reportRequestInfoList;
	}
}
