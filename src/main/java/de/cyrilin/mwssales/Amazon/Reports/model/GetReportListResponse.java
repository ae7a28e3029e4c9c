/*
 * Pairs one GetReportList result page with the request id of the answer; both are set once in the
 * constructor and exposed only through getters.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to GetReportList, as ResponseFactory builds it. */
public class GetReportListResponse {

	private GetReportListResult getReportListResult;
	private ResponseMetadata responseMetadata;

	public GetReportListResponse(GetReportListResult getReportListResult, ResponseMetadata responseMetadata) {
		this.getReportListResult = getReportListResult;
		this.responseMetadata = responseMetadata;
	}

	public GetReportListResult getGetReportListResult() {
		return getReportListResult;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
