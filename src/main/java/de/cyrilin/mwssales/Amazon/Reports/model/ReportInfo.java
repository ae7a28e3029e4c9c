/*
 * Describes one report ready for download. It can be built empty and filled through the id and
 * type setters, or built complete through the six-argument constructor. The dates are
 * XMLGregorianCalendar values, and availableDate is the only date with a getter.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

/** A report ready for download. */
public class ReportInfo {

	private String reportId;
	private String reportType;
	private String reportRequestId;
	private XMLGregorianCalendar availableDate;
	private boolean acknowledged;
	private XMLGregorianCalendar acknowledgedDate;

	/**
	 * Leaves every field null or false; afterwards only reportId and reportType can be set.
	 */
	public ReportInfo() {
	}

	public ReportInfo(String reportId, String reportType, String reportRequestId, XMLGregorianCalendar availableDate, boolean acknowledged, XMLGregorianCalendar acknowledgedDate) {
		this.reportId = reportId;
		this.reportType = reportType;
		this.reportRequestId = reportRequestId;
		this.availableDate = availableDate;
		this.acknowledged = acknowledged;
		this.acknowledgedDate = acknowledgedDate;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public XMLGregorianCalendar getAvailableDate() {
		return availableDate;
	}
}
