/*
 * Wraps the one feed submission the service accepted, fixed at construction.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The feed submission the service accepted. */
public class SubmitFeedResult {

	private FeedSubmissionInfo feedSubmissionInfo;

	public SubmitFeedResult(FeedSubmissionInfo feedSubmissionInfo) {
		this.feedSubmissionInfo = feedSubmissionInfo;
	}

	public FeedSubmissionInfo getFeedSubmissionInfo() {
		return feedSubmissionInfo;
	}
}
