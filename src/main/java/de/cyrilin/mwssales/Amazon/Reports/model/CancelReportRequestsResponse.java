/*
 * Pairs the result of a CancelReportRequests call with the request id of the answer; both are
 * fixed in the constructor and there are no setters, so a response does not change once built.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to CancelReportRequests, as ResponseFactory builds it. */
public class CancelReportRequestsResponse {

	private CancelReportRequestsResult cancelReportRequestsResult;
	private ResponseMetadata responseMetadata;

	public CancelReportRequestsResponse(CancelReportRequestsResult cancelReportRequestsResult, ResponseMetadata responseMetadata) {
		this.cancelReportRequestsResult = cancelReportRequestsResult;
		this.responseMetadata = responseMetadata;
	}

	public CancelReportRequestsResult getCancelReportRequestsResult() {
		return cancelReportRequestsResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
