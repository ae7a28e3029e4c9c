/*
 * Turns each inventory request into a signed MwsHttpCall, sends it and maps the XML answer to a
 * model object. newCall sets the action and SellerId, and each operation then adds its own
 * parameters. send runs the call and throws FBAInventoryServiceMWSException for a non-2xx status
 * or an ErrorResponse body, and parse checks that the ResponseFactory result has the expected
 * type. The service status is read with an XPath instead of the factory. Every operation builds a
 * fresh MwsHttpCall, so no request state is shared between calls.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend;

import java.io.ByteArrayOutputStream;

import de.cyrilin.mwssales.Amazon.Client.MwsHttpCall;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.Error;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ErrorResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.GetServiceStatusRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.GetServiceStatusResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.helper.ResponseFactory;

/** Calls the FBA inventory API (2010-10-01); the answers are read by the ResponseFactory. */
public class FBAInventoryServiceMWSClient implements FBAInventoryServiceMWS {

	private static final String SERVICE_VERSION = "2010-10-01";

	private final String accessKey;
	private final String secretKey;
	private final String userAgent;
	private final FBAInventoryServiceMWSConfig config;

	public FBAInventoryServiceMWSClient(String accessKey, String secretKey, String applicationName,
			String applicationVersion, FBAInventoryServiceMWSConfig config) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		// E.g. name "App" and version "1.0" give "App/1.0 (Language=Java)".
		this.userAgent = applicationName + "/" + applicationVersion + " (Language=Java)";
		this.config = config;
	}

	private MwsHttpCall newCall(String operation, String sellerId) {
		// The whole path comes from the configured URL, so servicePath is empty.
		MwsHttpCall call = new MwsHttpCall(config.getServiceURL(), "", SERVICE_VERSION, operation, accessKey,
				secretKey, userAgent);
		// Written before any operation parameters; a null seller id adds no parameter.
		call.write("SellerId", sellerId);
		return call;
	}

	/** The body of the answer; an ErrorResponse or a non-2xx status is thrown. */
	private String send(MwsHttpCall call) throws FBAInventoryServiceMWSException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int status = call.execute(out);
			// The body is decoded as UTF-8 here.
			String xml = out.toString("UTF-8");
			// A 2xx body is parsed only when it contains an ErrorResponse tag, while a non-2xx
			// body is always parsed to pick up the error details.
			Object response = status / 100 == 2 && !xml.contains("<ErrorResponse") ? null
					: new ResponseFactory(xml).parseResponse();
			if (status / 100 != 2 || response instanceof ErrorResponse) {
				ErrorResponse errors = response instanceof ErrorResponse ? (ErrorResponse) response : null;
				// Only the first error is reported; without a parsed ErrorResponse the raw body
				// becomes the message, and code, type and request id are null.
				Error error = errors != null && !errors.getError().isEmpty() ? errors.getError().get(0) : null;
				throw new FBAInventoryServiceMWSException(error != null ? error.getMessage() : xml, status,
						error != null ? error.getCode() : null, error != null ? error.getType() : null,
						errors != null ? errors.getRequestId() : null, xml);
			}
			return xml;
		} catch (FBAInventoryServiceMWSException e) {
			// Its own exceptions pass through; anything else, including an MwsException from
			// execute or a parse failure, is wrapped with its message.
			throw e;
		} catch (Exception e) {
			throw new FBAInventoryServiceMWSException(e.getMessage(), e);
		}
	}

	private <T> T parse(String xml, Class<T> type) throws FBAInventoryServiceMWSException {
		Object response;
		try {
			response = new ResponseFactory(xml).parseResponse();
		} catch (RuntimeException e) {
			throw new FBAInventoryServiceMWSException(e.getMessage(), e);
		}
		// An answer of any other type is reported with status -1 and the raw body.
		if (!type.isInstance(response)) {
			throw new FBAInventoryServiceMWSException("Unexpected response", -1, null, null, null, xml);
		}
		return type.cast(response);
	}

	@Override
	public GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request)
			throws FBAInventoryServiceMWSException {
		String xml = send(newCall("GetServiceStatus", request.getSellerId()));
		// Only the Status text is kept; the rest of the answer is not read.
		return new GetServiceStatusResponse(new ResponseFactory(xml).getStringWithXPath("//GetServiceStatusResult/Status/text()"));
	}

	@Override
	public ListInventorySupplyResponse listInventorySupply(ListInventorySupplyRequest request)
			throws FBAInventoryServiceMWSException {
		MwsHttpCall call = newCall("ListInventorySupply", request.getSellerId());
		// SKUs go out as SellerSkus.member.1, .2 and so on; without a SKU list, no SKU parameter
		// is sent.
		call.write("MarketplaceId", request.getMarketplace());
		if (request.getSellerSkus() != null) {
			call.writeList("SellerSkus.member", request.getSellerSkus().getMember());
		}
		return parse(send(call), ListInventorySupplyResponse.class);
	}

	@Override
	public ListInventorySupplyByNextTokenResponse listInventorySupplyByNextToken(
			ListInventorySupplyByNextTokenRequest request) throws FBAInventoryServiceMWSException {
		MwsHttpCall call = newCall("ListInventorySupplyByNextToken", request.getSellerId());
		// The next-page call sends only SellerId and NextToken, with no marketplace or SKU
		// parameters.
		call.write("NextToken", request.getNextToken());
		return parse(send(call), ListInventorySupplyByNextTokenResponse.class);
	}
}
