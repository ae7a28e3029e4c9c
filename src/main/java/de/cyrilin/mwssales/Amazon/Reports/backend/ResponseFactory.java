/*
 * Turns one XML reply text into a typed response object. parseResponse tests the document's root
 * element against six known names and hands off to a builder for that type. Each builder pairs a
 * result object with ResponseMetadata, or, for errors, an error list with a request ID. Builders
 * run XPath queries through the inherited navigator ap, read child values with getFirstChild, and
 * most reset the navigator when done. Exceptions inside the query loops are caught, and only one
 * builder logs them, so missing data comes back as null, false or an empty list rather than as a
 * thrown error.
 */
package de.cyrilin.mwssales.Amazon.Reports.backend;

import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsResult;
import de.cyrilin.mwssales.Amazon.Reports.model.ErrorResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.FeedSubmissionInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListResult;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListResult;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportResult;
import de.cyrilin.mwssales.Amazon.Reports.model.ResponseMetadata;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResult;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Common.XML.XMLHelper;

import java.util.ArrayList;
import java.util.List;

public class ResponseFactory extends XMLHelper{

	/**
	 * Only hands the raw XML to the parent class; no parsing happens until parseResponse is
	 * called.
	 */
	public ResponseFactory(String xml) {
		super(xml);
	}
	
	/**
	 * Parses the response according to its root element.
	 * @return the parsed response, or null for an unknown type
	 */
	public <T> T parseResponse()
	{
		// The cast to T is unchecked, so the caller chooses T, and a wrong choice fails with
		// ClassCastException where the caller assigns the result, not here. The result stays null
		// when no root name matches.
		T response = null;
		// Each isResponse test uses an absolute path, so at most one branch can match and the
		// order of the tests does not change the outcome.
		if(isResponse("GetReportListResponse"))
			response = (T) getReportListResponse();
		else if(isResponse("ErrorResponse"))
			response = (T) getErrorResponse();
		else if(isResponse("SubmitFeedResponse"))
			response = (T) getSubmitFeedResponse();
		else if(isResponse("RequestReportResponse"))
			response = (T) getRequestReportResponse();
		else if(isResponse("CancelReportRequestsResponse"))
			response = (T) getCancelReportRequestsResponse();
		else if(isResponse("GetReportRequestListResponse"))
			response = (T) getReportRequestListResponse();
		return response;
	}
	
	
	/**
	 * GetReportRequestListResponse
	 */
	private GetReportRequestListResponse getReportRequestListResponse()
	{
		return new GetReportRequestListResponse(getReportRequestListResult(), responseMeta());
	}
	/**
	 * CancelReportRequestsResponse
	 */
	private CancelReportRequestsResponse getCancelReportRequestsResponse()
	{
		return new CancelReportRequestsResponse(getCancelReportRequestsResult(), responseMeta());
	}
	/**
	 * RequestReportResponse
	 */
	private RequestReportResponse getRequestReportResponse()
	{
		return new RequestReportResponse(getRequestReportResult(), responseMeta());
	}
	
	/**
	 * GetReportRequestList Result
	 */
	private GetReportRequestListResult getReportRequestListResult()
	{
		String xPath = "//GetReportRequestListResult";
		String nextToken = null;
		String hasNext = null;
		try {
			ap.selectXPath(xPath);
			// With several matches the loop keeps the values of the last one; with none, both
			// values stay null.
			while (ap.evalXPath() != -1) {
				nextToken = getFirstChild("NextToken");
				hasNext = getFirstChild("HasNext");
			}
		} catch (Exception e) {
		}
		
		// A reply without a HasNext element is reported as having no next page.
		if(hasNext == null)
			hasNext = "false";
	
		List<ReportRequestInfo> list = getReportRequestInfo();
		return new GetReportRequestListResult(nextToken, Boolean.valueOf(hasNext), list);
	}
	/**
	 * RequestReportResult
	 */
	private RequestReportResult getRequestReportResult()
	{
		List<ReportRequestInfo> list = getReportRequestInfo();
		// Only the first ReportRequestInfo is used; an empty list puts a null result inside the
		// response instead of throwing.
		return list.size() > 0 ? new RequestReportResult(list.get(0)) : null;
	}
	
	/**
	 * CancelReportRequestsResult
	 */
	private CancelReportRequestsResult getCancelReportRequestsResult()
	{
		List<ReportRequestInfo> list = getReportRequestInfo();
		// The count is simply the number of ReportRequestInfo elements parsed, so three elements
		// give a count of 3.
		return new CancelReportRequestsResult(list.size(), list);
	}
	
	/**
	 * ReportRequestInfo
	 */
	private List<ReportRequestInfo> getReportRequestInfo()
	{
		String xPath = "//ReportRequestInfo";
		List<ReportRequestInfo> listOfInfos = new ArrayList<ReportRequestInfo>();		
		try {
			ap.selectXPath(xPath);
			// One ReportRequestInfo is built per matching element found anywhere in the document.
			while (ap.evalXPath() != -1) {
				String reportRequestId = getFirstChild("ReportRequestId");
				String reportType = getFirstChild("ReportType");
				String startDate = getFirstChild("StartDate");
				String endDate = getFirstChild("EndDate");
				String submittedDate = getFirstChild("SubmittedDate");
				String reportProcessingStatus = getFirstChild("ReportProcessingStatus");
				String generatedReportId = getFirstChild("GeneratedReportId");
				String startedProcessingDate = getFirstChild("StartedProcessingDate");
				String completedDate = getFirstChild("CompletedDate");
				String scheduled = getFirstChild("Scheduled");
				
				// A request without a Scheduled element is treated as not scheduled.
				if(scheduled == null)
					scheduled = "false";
				
				// Every date string goes through TimeTools, and absent date elements pass null to
				// it.
				ReportRequestInfo info = new ReportRequestInfo(reportRequestId, 
										  					   reportType, 
										  					   TimeTools.stringToXMLGregorianCalendarRaw(startDate), 
										  					   TimeTools.stringToXMLGregorianCalendarRaw(endDate), 
										  					   Boolean.valueOf(scheduled), 
										  					   TimeTools.stringToXMLGregorianCalendarRaw(submittedDate), 
										  					   reportProcessingStatus, 
										  					   generatedReportId, 
										  					   TimeTools.stringToXMLGregorianCalendarRaw(startedProcessingDate), 
										  					   TimeTools.stringToXMLGregorianCalendarRaw(completedDate));
				listOfInfos.add(info);
			}
		} catch (Exception e) {
			// After an exception, the entries built so far are still returned, so a failure
			// partway through the document gives a partial list.
			Log.v("ResponseFactory",e.getMessage());
		}
		return listOfInfos;
	}
	
	
	/**
	 * SubmitFeedResponse
	 */
	private SubmitFeedResponse getSubmitFeedResponse()
	{
		return new SubmitFeedResponse(feedResult(), responseMeta());
	}
	/**
	 *  SubmitFeedResult
	 */
	private SubmitFeedResult feedResult()
	{
		String xPath = "//FeedSubmissionInfo";
		String feedSubmissionId = null;
		String feedType = null;
		String submittedDate = null;
		String feedProcessingStatus = null;
		String startedProcessingDate = null;  
		String completedProcessingDate = null;
		
		try {
			ap.selectXPath(xPath);
			// If several FeedSubmissionInfo elements are present, the last one's values win.
			while (ap.evalXPath() != -1) {
				feedSubmissionId = getFirstChild("FeedSubmissionId");
				feedType = getFirstChild("FeedType");
				submittedDate = getFirstChild("SubmittedDate");
				feedProcessingStatus = getFirstChild("FeedProcessingStatus");
				startedProcessingDate = getFirstChild("StartedProcessingDate");
				completedProcessingDate = getFirstChild("CompletedProcessingDate");
			}
		} catch (Exception e) {}

		
		// The info object is built even when no FeedSubmissionInfo was found, with all fields
		// null. SubmittedDate stays a raw string, while the two processing dates are converted.
		FeedSubmissionInfo info = new FeedSubmissionInfo(feedSubmissionId, feedType, submittedDate, feedProcessingStatus, TimeTools.stringToXMLGregorianCalendarRaw(startedProcessingDate), TimeTools.stringToXMLGregorianCalendarRaw(completedProcessingDate));
		ap.resetXPath();
		return new SubmitFeedResult(info);
	}
	
	/**
	 * ErrorResponse
	 */
	private ErrorResponse getErrorResponse()
	{
		// The errors are collected first, then the request ID is read from the root element.
		return new ErrorResponse(getErrorList(), getRequestID());
	}
	/**
	 * GetReportListResponse
	 */
	private GetReportListResponse getReportListResponse()
	{
		return new GetReportListResponse(reportListResult(), responseMeta());
	}
	

	/**
	 * List<Error>
	 * extract all Errors from ErrorResponse
	 */
	private List<de.cyrilin.mwssales.Amazon.Reports.model.Error> getErrorList()
	{
		List<de.cyrilin.mwssales.Amazon.Reports.model.Error> list = new ArrayList<>();
		String xPath 	= 	"//Error";
		
		try {
			ap.selectXPath(xPath);
			while (ap.evalXPath() != -1) {
				String type = getFirstChild("Type");
				String code = getFirstChild("Code");
				String message = getFirstChild("Message");
				// The fourth constructor argument is always null here, because only Type, Code and
				// Message are read.
				list.add(new de.cyrilin.mwssales.Amazon.Reports.model.Error(type, code, message, null));
			}
		} catch (Exception e) {}
		ap.resetXPath();
		return list;
	}
	/**
	 * String
	 * extract requestID from ErrorResponse
	 */
	private String getRequestID()
	{
		String xPath 	= 	"/ErrorResponse";
		try {
			ap.selectXPath(xPath);
			// Only the first match is read, and its value is returned directly from inside the
			// try.
			if (ap.evalXPath() != -1) {
				return getFirstChild("RequestId");
			}
		} catch (Exception e) {}
		ap.resetXPath();
		return null;
	}
	
	
	/**
	 * ReportListResult
	 */
	private GetReportListResult reportListResult()
	{
		String xPath 	= 	"//GetReportListResult";
		boolean hasNext = false;
		String nextToken = null;
		
		try {
			ap.selectXPath(xPath);
			while (ap.evalXPath() != -1) {
				// Boolean.valueOf ignores case and gives false for anything but "true". For
				// example "TRUE" gives true, while "yes" or a missing element gives false.
				hasNext = Boolean.valueOf(getFirstChild("HasNext"));
				nextToken = getFirstChild("NextToken");
		}
		} catch (Exception e) {}
		
		ap.resetXPath();

		// The ReportInfo list is gathered by a separate query that runs after the reset.
		return new GetReportListResult(nextToken, hasNext, generateInfoList());
	}
	
	
	/**
	 * responseMetadata
	 */
	private ResponseMetadata responseMeta()
	{
		String xPath 	= 	"//ResponseMetadata";
		String requestID = null;
		try {
			ap.selectXPath(xPath);
			while (ap.evalXPath() != -1) {
				// If no ResponseMetadata element exists, the metadata carries a null request ID.
				requestID = getFirstChild("RequestId");
			}
		} catch (Exception e) {}
		ap.resetXPath();
		return new ResponseMetadata(requestID);
	}
	
	/**
	 * ReportInfo List
	 */
	private List<ReportInfo> generateInfoList()
	{
		List<ReportInfo> list = new ArrayList<ReportInfo>();
		String xPath = "//ReportInfo";
		
		try {
			ap.selectXPath(xPath);
			while (ap.evalXPath() != -1) {
				String reportId = getFirstChild("ReportId");
				String reportType = getFirstChild("ReportType");
				String reportRequestId = getFirstChild("ReportRequestId");
				String availableDate = getFirstChild("AvailableDate");
				// Acknowledged goes through Boolean.valueOf later, so a missing element counts as
				// false.
				String acknowledged = getFirstChild("Acknowledged");
				String acknowledgedDate = getFirstChild("AcknowledgedDate");
				
				ReportInfo info = new ReportInfo(reportId, reportType, reportRequestId, TimeTools.stringToXMLGregorianCalendarRaw(availableDate), Boolean.valueOf(acknowledged), TimeTools.stringToXMLGregorianCalendarRaw(acknowledgedDate));
				list.add(info);
			}
		} catch (Exception e) {}
		
		ap.resetXPath();
		return list;
	}
	
	
	/**
	 * Helper
	 */
	/**
	 * @return Boolean for valid Response Type
	 */
	private boolean isResponse(String type)
	{
		// A single leading slash anchors the name at the root. For example "ErrorResponse" becomes
		// "/ErrorResponse", which matches only when that is the top element.
		String xPath = "/"+type;
		try {
			ap.selectXPath(xPath);
			if( ap.evalXPath() != -1)
			{
				// The navigator is reset on the success path as well as on failure, so the builder
				// chosen next starts its own query after a reset.
				ap.resetXPath();
				return true;
			}
		} catch (Exception e) {}
		ap.resetXPath();
		return false;
	}
}
