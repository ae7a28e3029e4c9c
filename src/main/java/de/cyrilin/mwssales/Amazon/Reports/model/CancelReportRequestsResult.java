/*
 * Holds the count the answer reported and the list of cancelled requests as given; the count is
 * stored on its own and nothing here checks it against the list size.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.List;

/** The cancelled report requests. */
public class CancelReportRequestsResult {

	private int count;
	private List<ReportRequestInfo> reportRequestInfoList;

	public CancelReportRequestsResult(int count, List<ReportRequestInfo> reportRequestInfoList) {
		this.count = count;
		this.reportRequestInfoList = reportRequestInfoList;
	}

	public int getCount() {
		return count;
	}

	public List<ReportRequestInfo> getReportRequestInfoList() {
		return reportRequestInfoList;
	}
}
