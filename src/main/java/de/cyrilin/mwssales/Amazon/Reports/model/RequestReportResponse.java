/*
 * Pairs the accepted report request with the request id of the answer; both come through the
 * constructor and only getters follow, so the response does not change after it is built.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to RequestReport, as ResponseFactory builds it. */
public class RequestReportResponse {

	private RequestReportResult requestReportResult;
	private ResponseMetadata responseMetadata;

	public RequestReportResponse(RequestReportResult requestReportResult, ResponseMetadata responseMetadata) {
		this.requestReportResult = requestReportResult;
		this.responseMetadata = responseMetadata;
	}

	public RequestReportResult getRequestReportResult() {
		return requestReportResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
