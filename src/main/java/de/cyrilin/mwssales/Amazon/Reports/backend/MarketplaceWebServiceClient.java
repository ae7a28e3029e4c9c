/*
 * Implements the report and feed calls by building one MwsHttpCall per action, posting it and
 * turning the reply into a typed answer or an exception. Each public method starts from newCall,
 * which fixes the endpoint path, version, keys and Merchant, then adds its own parameters and
 * either hands the call to invoke or, for report downloads, runs execute directly. invoke buffers
 * the whole reply, parses it and returns it only for a 2xx status of the expected type; in every
 * other case error builds the exception from the first error entry, if there is one. The only
 * state shared between calls is the final key pair and config set in the constructor.
 */
package de.cyrilin.mwssales.Amazon.Reports.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsException;
import de.cyrilin.mwssales.Amazon.Client.MwsHttpCall;
import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;
import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.Error;
import de.cyrilin.mwssales.Amazon.Reports.model.ErrorResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.IdList;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.ResponseHeaderMetadata;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The Reports and Feeds API (version 2009-01-01 at the root of the marketplace endpoint). Each call
 * is signed and posted; the answer is parsed by ResponseFactory. An error answer, another status
 * than 2xx or an unreadable answer throws MarketplaceWebServiceException.
 */
public class MarketplaceWebServiceClient implements MarketplaceWebService {

	/**
	 * Passed to every MwsHttpCall for signing and never changed after construction.
	 */
	private final String awsAccessKeyId;
	private final String awsSecretAccessKey;
	private final MarketplaceWebServiceConfig config;

	public MarketplaceWebServiceClient(String awsAccessKeyId, String awsSecretAccessKey, String applicationName,
			String applicationVersion, MarketplaceWebServiceConfig config) {
		this.awsAccessKeyId = awsAccessKeyId;
		this.awsSecretAccessKey = awsSecretAccessKey;
		this.config = config;
		// Sets the user agent on the config object passed in, so any other holder of that same
		// config sees the change too.
		config.setUserAgent(applicationName, applicationVersion, "Java");
	}

	@Override
	public RequestReportResponse requestReport(RequestReportRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("RequestReport", request.getMerchant());
		// ids turns a null IdList into a null list; what writeList does with null is up to
		// MwsHttpCall.
		call.writeList("MarketplaceIdList", "Id", ids(request.getMarketplaceIdList()));
		call.write("ReportType", request.getReportType());
		return invoke(call, RequestReportResponse.class);
	}

	@Override
	public GetReportRequestListResponse getReportRequestList(GetReportRequestListRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("GetReportRequestList", request.getMerchant());
		call.writeList("ReportRequestIdList", "Id", ids(request.getReportRequestIdList()));
		return invoke(call, GetReportRequestListResponse.class);
	}

	@Override
	public GetReportListResponse getReportList(GetReportListRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("GetReportList", request.getMerchant());
		call.write("MaxCount", request.getMaxCount());
		// ReportTypeList is optional; without this check getType would be called on null.
		if (request.getReportTypeList() != null) {
			call.writeList("ReportTypeList", "Type", request.getReportTypeList().getType());
		}
		call.writeList("ReportRequestIdList", "Id", ids(request.getReportRequestIdList()));
		return invoke(call, GetReportListResponse.class);
	}

	@Override
	public GetReportResponse getReport(GetReportRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("GetReport", request.getMerchant());
		call.write("ReportId", request.getReportId());
		// The report is first buffered in memory, so nothing reaches the caller's stream unless
		// the status is 200.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = execute(call, out);
		// Requires exactly 200, which is stricter than the 2xx test in invoke; any other status
		// makes the body be treated as an error document.
		if (status != 200) {
			String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
			throw error(call, status, xml, parse(xml));
		}
		try {
			// Copied only after success; an IOException from the caller's stream is reported with
			// the HTTP status and header metadata of the finished call.
			out.writeTo(request.getReportOutputStream());
		} catch (IOException e) {
			throw new MarketplaceWebServiceClientException(this, e.getMessage(), status, null, null, null, null, rhmd(call));
		}
		// The answer carries no data; the report itself is in the caller's stream.
		return new GetReportResponse();
	}

	@Override
	public CancelReportRequestsResponse cancelReportRequests(CancelReportRequestsRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("CancelReportRequests", request.getMerchant());
		call.writeList("ReportRequestIdList", "Id", ids(request.getReportRequestIdList()));
		return invoke(call, CancelReportRequestsResponse.class);
	}

	@Override
	public SubmitFeedResponse submitFeed(SubmitFeedRequest request) throws MarketplaceWebServiceException {
		MwsHttpCall call = newCall("SubmitFeed", request.getMerchant());
		call.writeList("MarketplaceIdList", "Id", ids(request.getMarketplaceIdList()));
		call.write("FeedType", request.getFeedType());
		// The feed stream is read to its end into memory in 8192-byte chunks before anything is
		// sent, so setFeed receives the full body together with the content MD5 the caller
		// supplied.
		ByteArrayOutputStream feed = new ByteArrayOutputStream();
		try {
			InputStream in = request.getFeedContent();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				feed.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// A read failure stops the call before any request is sent; status 0 marks that no
			// HTTP answer exists.
			throw new MarketplaceWebServiceClientException(this, e.getMessage(), 0, null, null, null, null, null);
		}
		call.setFeed(feed.toByteArray(), request.getContentMD5());
		return invoke(call, SubmitFeedResponse.class);
	}

	private MwsHttpCall newCall(String action, String merchant) {
		// Path "/" places the calls at the endpoint root, and Merchant is written first on every
		// call.
		MwsHttpCall call = new MwsHttpCall(config.getServiceURL(), "/", config.getServiceVersion(), action,
				awsAccessKeyId, awsSecretAccessKey, config.getUserAgent());
		call.write("Merchant", merchant);
		return call;
	}

	private static List<String> ids(IdList list) {
		return list == null ? null : list.getId();
	}

	/** Posts the call and returns the answer parsed by ResponseFactory if it is of the expected type. */
	private <T> T invoke(MwsHttpCall call, Class<T> responseClass) throws MarketplaceWebServiceException {
		// The body is decoded as UTF-8 and parsed before the status is checked, so an error
		// document in a non-2xx reply still reaches error.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = execute(call, out);
		String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
		Object response = parse(xml);
		// status / 100 == 2 accepts 200 to 299: 204 gives 2 and 302 gives 3. A 2xx reply that
		// parses to an ErrorResponse or to null still fails here.
		if (status / 100 == 2 && responseClass.isInstance(response)) {
			return responseClass.cast(response);
		}
		throw error(call, status, xml, response);
	}

	/** Posts the call, copies the raw answer to out and returns the HTTP status. */
	private int execute(MwsHttpCall call, ByteArrayOutputStream out) throws MarketplaceWebServiceException {
		try {
			// A transport failure becomes a client exception with status 0 and no request id or
			// body.
			return call.execute(out);
		} catch (MwsException e) {
			throw new MarketplaceWebServiceClientException(this, e.getMessage(), 0, null, null, null, null, null);
		}
	}

	/** The typed answer, an ErrorResponse, or null for an answer ResponseFactory does not know or cannot parse. */
	private static Object parse(String xml) {
		try {
			// Any RuntimeException from the factory yields null, which invoke and error both treat
			// as an unknown answer.
			return new ResponseFactory(xml).parseResponse();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private MarketplaceWebServiceException error(MwsHttpCall call, int status, String xml, Object response) {
		// Default text used when the reply is not an ErrorResponse or lists no errors; for
		// example, a 503 with an unreadable body gives "Unexpected answer (HTTP 503)".
		String message = "Unexpected answer (HTTP " + status + ")";
		String requestId = null;
		String errorCode = null;
		String errorType = null;
		if (response instanceof ErrorResponse) {
			ErrorResponse errorResponse = (ErrorResponse) response;
			requestId = errorResponse.getRequestId();
			if (errorResponse.getError() != null && !errorResponse.getError().isEmpty()) {
				// Only the first error supplies the message, code and type; any further entries
				// remain only in the raw xml passed along.
				Error error = errorResponse.getError().get(0);
				message = error.getMessage();
				errorCode = error.getCode();
				errorType = error.getType();
			}
		}
		return new MarketplaceWebServiceClientException(this, message, status, requestId, xml, errorCode, errorType, rhmd(call));
	}

	private static ResponseHeaderMetadata rhmd(MwsHttpCall call) {
		MwsResponseHeaderMetadata rhmd = call.getResponseHeaderMetadata();
		// Wraps the generic metadata in the Reports model type, or gives null when the call holds
		// none.
		return rhmd == null ? null : new ResponseHeaderMetadata(rhmd);
	}
}
