/*
 * Names the report to fetch and the stream that receives its bytes. All three values start null
 * and are set one at a time.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.io.OutputStream;

/** The GetReport call: Merchant, ReportId; the report is written to the output stream. */
public class GetReportRequest {

	private String merchant;
	private String reportId;
	/**
	 * Held by reference, so the very stream object the caller set is the one the report is written
	 * into.
	 */
	private OutputStream reportOutputStream;

	public GetReportRequest() {
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public OutputStream getReportOutputStream() {
		return reportOutputStream;
	}

	public void setReportOutputStream(OutputStream reportOutputStream) {
		this.reportOutputStream = reportOutputStream;
	}
}
