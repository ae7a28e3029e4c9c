/*
 * Wraps the single report request the service accepted; the info is fixed at construction.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The report request the service accepted. */
public class RequestReportResult {

	private ReportRequestInfo reportRequestInfo;

	public RequestReportResult(ReportRequestInfo reportRequestInfo) {
		this.reportRequestInfo = reportRequestInfo;
	}

	public ReportRequestInfo getReportRequestInfo() {
		return reportRequestInfo;
	}
}
