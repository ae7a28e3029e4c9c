package de.cyrilin.mwssales.Amazon.Reports.model;

/** The answer to GetReport; the report itself went to the request's output stream. */
public class GetReportResponse {

	public GetReportResponse() {
	}
}
