/*
 * Records one report request and its processing state, with all ten fields fixed at construction.
 * Implementing Serializable lets ObjectOutputStream write instances to disk and ObjectInputStream
 * read them back. Java serialization also needs every non-transient field type, the
 * XMLGregorianCalendar dates included, to be serializable at run time.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.io.Serializable;

/** A report request and its processing state; kept on disk (request.dat) through object streams. */
public class ReportRequestInfo implements Serializable {

	/**
	 * Fixed at 1, so stored objects stay readable after edits that keep the fields compatible;
	 * changing it makes files written earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String reportRequestId;
	private String reportType;
	private XMLGregorianCalendar startDate;
	private XMLGregorianCalendar endDate;
	private boolean scheduled;
	private XMLGregorianCalendar submittedDate;
	/**
	 * The status text as the service sent it; nothing here restricts it to known values.
	 */
	private String reportProcessingStatus;
	private String generatedReportId;
	private XMLGregorianCalendar startedProcessingDate;
	private XMLGregorianCalendar completedDate;

	public ReportRequestInfo(String reportRequestId, String reportType, XMLGregorianCalendar startDate,
			XMLGregorianCalendar endDate, boolean scheduled, XMLGregorianCalendar submittedDate,
			String reportProcessingStatus, String generatedReportId, XMLGregorianCalendar startedProcessingDate,
			XMLGregorianCalendar completedDate) {
		this.reportRequestId = reportRequestId;
		this.reportType = reportType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.scheduled = scheduled;
		this.submittedDate = submittedDate;
		this.reportProcessingStatus = reportProcessingStatus;
		this.generatedReportId = generatedReportId;
		this.startedProcessingDate = startedProcessingDate;
		this.completedDate = completedDate;
	}

	public String getReportRequestId() {
		return reportRequestId;
	}

	public String getReportType() {
		return reportType;
	}

	public XMLGregorianCalendar getStartDate() {
		return startDate;
	}

	public XMLGregorianCalendar getEndDate() {
		return endDate;
	}

	public XMLGregorianCalendar getSubmittedDate() {
		return submittedDate;
	}

	public String getReportProcessingStatus() {
		return reportProcessingStatus;
	}
}
