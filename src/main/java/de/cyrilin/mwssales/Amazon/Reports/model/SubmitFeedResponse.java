/*
 * Pairs the accepted feed submission with the request id of the answer; both are set in the
 * constructor and exposed only by getters.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to SubmitFeed, as ResponseFactory builds it. */
public class SubmitFeedResponse {

	private SubmitFeedResult submitFeedResult;
	private ResponseMetadata responseMetadata;

	public SubmitFeedResponse(SubmitFeedResult submitFeedResult, ResponseMetadata responseMetadata) {
		this.submitFeedResult = submitFeedResult;
		this.responseMetadata = responseMetadata;
	}

	public SubmitFeedResult getSubmitFeedResult() {
		return submitFeedResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
