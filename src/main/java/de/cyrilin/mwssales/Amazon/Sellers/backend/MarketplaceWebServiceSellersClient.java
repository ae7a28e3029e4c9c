/*
 * Sends Sellers API calls and turns each answer into a response object or an exception. Each
 * public method builds a fresh call, writes its parameters and hands the call to send. send
 * executes it, reads the body as UTF-8 and throws on error answers. The returned XML then goes to
 * the response constructor.
 */
package de.cyrilin.mwssales.Amazon.Sellers.backend;

import java.io.ByteArrayOutputStream;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsHttpCall;
import de.cyrilin.mwssales.Amazon.Sellers.model.Error;
import de.cyrilin.mwssales.Amazon.Sellers.request.ListMarketplaceParticipationsByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Sellers.request.ListMarketplaceParticipationsRequest;
import de.cyrilin.mwssales.Amazon.Sellers.response.ListMarketplaceParticipationsByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Sellers.response.ListMarketplaceParticipationsResponse;
import de.cyrilin.mwssales.Amazon.Sellers.xml.SellerXMLTools;

/** Calls the Sellers API (2011-07-01) and hands the answer to the response classes. */
public class MarketplaceWebServiceSellersClient {

	private static final String SERVICE_PATH = "/Sellers/2011-07-01";
	private static final String SERVICE_VERSION = "2011-07-01";

	private final String accessKey;
	private final String secretKey;
	private final String userAgent;
	private final MarketplaceWebServiceSellersConfig config;

	public MarketplaceWebServiceSellersClient(String accessKey, String secretKey, String applicationName,
			String applicationVersion, MarketplaceWebServiceSellersConfig config) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		// For example, name MyApp and version 1.0 give MyApp/1.0 (Language=Java).
		this.userAgent = applicationName + "/" + applicationVersion + " (Language=Java)";
		this.config = config;
	}

	public ListMarketplaceParticipationsResponse listMarketplaceParticipations(
			ListMarketplaceParticipationsRequest request) throws MarketplaceWebServiceSellersException {
		MwsHttpCall call = newCall("ListMarketplaceParticipations");
		call.write("SellerId", request.getSellerId());
		// Only send and the response's parsing are inside the try; a RuntimeException from either
		// is wrapped into the checked exception.
		try {
			return new ListMarketplaceParticipationsResponse(send(call));
		} catch (RuntimeException e) {
			throw new MarketplaceWebServiceSellersException(e);
		}
	}

	public ListMarketplaceParticipationsByNextTokenResponse listMarketplaceParticipationsByNextToken(
			ListMarketplaceParticipationsByNextTokenRequest request) throws MarketplaceWebServiceSellersException {
		MwsHttpCall call = newCall("ListMarketplaceParticipationsByNextToken");
		call.write("SellerId", request.getSellerId());
		call.write("NextToken", request.getNextToken());
		try {
			return new ListMarketplaceParticipationsByNextTokenResponse(send(call));
		} catch (RuntimeException e) {
			throw new MarketplaceWebServiceSellersException(e);
		}
	}

	/**
	 * Reads the service URL from the config on every call, so a later change to the config reaches
	 * later calls.
	 */
	private MwsHttpCall newCall(String operation) {
		return new MwsHttpCall(config.getServiceURL(), SERVICE_PATH, SERVICE_VERSION, operation, accessKey,
				secretKey, userAgent);
	}

	/** The body of a successful answer; an ErrorResponse or a non-2xx status is thrown. */
	private String send(MwsHttpCall call) throws MarketplaceWebServiceSellersException {
		String xml;
		int status;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			status = call.execute(out);
			xml = out.toString("UTF-8");
		} catch (Exception e) {
			throw new MarketplaceWebServiceSellersException(e);
		}
		// A call fails when the status is outside 200–299 or the body holds an ErrorResponse. For
		// example, 503/100 = 5 throws, and 200 with an ErrorResponse body throws too.
		if (status / 100 != 2 || xml.contains("<ErrorResponse")) {
			// If parsing fails or finds no error, the raw body becomes the message, and code, type
			// and request id stay null.
			String message = xml, code = null, type = null, requestId = null;
			try {
				SellerXMLTools tools = new SellerXMLTools(xml);
				List<Error> errors = tools.getErrorList();
				// Only the first error fills the exception; the rest remain in the XML kept on it.
				if (errors != null && !errors.isEmpty()) {
					message = errors.get(0).getMessage();
					code = errors.get(0).getCode();
					type = errors.get(0).getType();
				}
				requestId = tools.getStringWithXPath("//ErrorResponse/RequestId/text()");
			} catch (RuntimeException e) {
				// not XML: the body is the message
			}
			throw new MarketplaceWebServiceSellersException(message, status, code, type, requestId, xml);
		}
		return xml;
	}
}
