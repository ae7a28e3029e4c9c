/*
 * Contract for the report and feed calls: request a report, list report requests and reports,
 * download one report, cancel report requests and submit a feed. Each method takes a request model
 * and either returns the typed answer or throws MarketplaceWebServiceException, so callers handle
 * failures by catching that exception rather than by checking for null.
 * MarketplaceWebServiceClient implements it by posting one signed call per method.
 */
package de.cyrilin.mwssales.Amazon.Reports.backend;

import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResponse;

/** The Reports and Feeds calls of the app. Each returns the answer or throws; never null. */
public interface MarketplaceWebService {

	public RequestReportResponse requestReport(RequestReportRequest request) throws MarketplaceWebServiceException;

	public GetReportRequestListResponse getReportRequestList(GetReportRequestListRequest request) throws MarketplaceWebServiceException;

	public GetReportListResponse getReportList(GetReportListRequest request) throws MarketplaceWebServiceException;

	/** Writes the report to the request's output stream. */
	public GetReportResponse getReport(GetReportRequest request) throws MarketplaceWebServiceException;

	public CancelReportRequestsResponse cancelReportRequests(CancelReportRequestsRequest request) throws MarketplaceWebServiceException;

	/**
	 * In MarketplaceWebServiceClient the whole feed content is read into memory before the call is
	 * posted.
	 */
	public SubmitFeedResponse submitFeed(SubmitFeedRequest request) throws MarketplaceWebServiceException;
}
