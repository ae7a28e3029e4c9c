/*
 * Holds one feed submission as the answer described it, with every field set once by the
 * constructor. The submitted date stays a String, while the started and completed processing dates
 * are XMLGregorianCalendar values.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

/** A submitted feed; SubmittedDate stays the text of the answer. */
public class FeedSubmissionInfo {

	private String feedSubmissionId;
	private String feedType;
	private String submittedDate;
	private String feedProcessingStatus;
	private XMLGregorianCalendar startedProcessingDate;
	private XMLGregorianCalendar completedProcessingDate;

	public FeedSubmissionInfo(String feedSubmissionId, String feedType, String submittedDate, String feedProcessingStatus, XMLGregorianCalendar startedProcessingDate, XMLGregorianCalendar completedProcessingDate) {
		this.feedSubmissionId = feedSubmissionId;
		this.feedType = feedType;
		this.submittedDate = submittedDate;
		this.feedProcessingStatus = feedProcessingStatus;
		this.startedProcessingDate = startedProcessingDate;
		this.completedProcessingDate = completedProcessingDate;
	}

	/**
	 * Returns the status exactly as passed to the constructor; nothing here maps it to a fixed set
	 * of values.
	 */
	public String getFeedProcessingStatus() {
		return feedProcessingStatus;
	}
}
