/*
 * Holds one page of reports together with the paging token and has-next flag of the same answer;
 * all three are fixed at construction.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.List;

/** A page of available reports. */
public class GetReportListResult {

	private String nextToken;
	private boolean hasNext;
	private List<ReportInfo> reportInfoList;

	public GetReportListResult(String nextToken, boolean hasNext, List<ReportInfo> reportInfoList) {
		this.nextToken = nextToken;
		this.hasNext = hasNext;
		this.reportInfoList = reportInfoList;
	}

	public List<ReportInfo> getReportInfoList() {
		return reportInfoList;
	}
}
