/*
 * Wraps one GetReportRequestList result with the request id of the answer; both are fixed at
 * construction.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to GetReportRequestList, as ResponseFactory builds it. */
public class GetReportRequestListResponse {

	private GetReportRequestListResult getReportRequestListResult;
	private ResponseMetadata responseMetadata;

	public GetReportRequestListResponse(GetReportRequestListResult getReportRequestListResult, ResponseMetadata responseMetadata) {
		this.getReportRequestListResult = getReportRequestListResult;
		this.responseMetadata = responseMetadata;
	}

	public GetReportRequestListResult getGetReportRequestListResult() {
		return getReportRequestListResult;
	}

	/**
	 * Lets a caller test for a result before reading its list, since calling
	 * getReportRequestInfoList on a null result would throw NullPointerException.
	 */
	public boolean isSetGetReportRequestListResult() {
		return getReportRequestListResult != null;
	}

	public ResponseMetadata getResponseMetadata() {
		return responseMetadata;
	}
}
