/*
 * Sends Orders operations over HTTP for one set of access keys. Each public method names its
 * operation and supplies an empty response of the matching type. invoke then opens a fresh
 * MwsHttpCall, lets the request write its parameters into it, runs it, fills the response from the
 * reply and attaches the reply's header metadata. Runtime failures in any of these steps reach the
 * caller as MarketplaceWebServiceOrdersException. No call state is kept between requests, and the
 * config is read anew on each call.
 */
package de.cyrilin.mwssales.Amazon.Orders.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsHttpCall;
import de.cyrilin.mwssales.Amazon.Client.MwsObject;
import de.cyrilin.mwssales.Amazon.Orders.model.GetOrderRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.GetOrderResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.GetServiceStatusRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.GetServiceStatusResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.OrdersResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ResponseHeaderMetadata;

/** Calls the Orders API (2011-01-01) for one seller's keys. */
public class MarketplaceWebServiceOrdersClient implements MarketplaceWebServiceOrders {

	/**
	 * Path appended to the configured service URL; the version constant below uses the same
	 * version string.
	 */
	private static final String SERVICE_PATH = "/Orders/2011-01-01";
	private static final String SERVICE_VERSION = "2011-01-01";

	private final String accessKey;
	private final String secretKey;
	private final String userAgent;
	private final MarketplaceWebServiceOrdersConfig config;

	public MarketplaceWebServiceOrdersClient(String accessKey, String secretKey, String applicationName,
			String applicationVersion, MarketplaceWebServiceOrdersConfig config) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		// Built once per client; for example applicationName "SalesApp" and applicationVersion
		// "2.1" give "SalesApp/2.1 (Language=Java)".
		this.userAgent = applicationName + "/" + applicationVersion + " (Language=Java)";
		this.config = config;
	}

	/**
	 * Shared by all six operations; it builds a new MwsHttpCall per request, so no connection
	 * state carries over between calls.
	 */
	private <T extends OrdersResponse> T invoke(String operation, MwsObject request, T response) {
		try {
			// getServiceURL is read here on every call, so a later setServiceURL on the same
			// config object affects calls made afterwards.
			MwsHttpCall call = new MwsHttpCall(config.getServiceURL(), SERVICE_PATH, SERVICE_VERSION, operation,
					accessKey, secretKey, userAgent);
			// Parameters are written before invoke so they are part of the request; the reply is
			// then parsed straight into the response object passed in.
			request.writeFragmentTo(call);
			response.readFragmentFrom(call.invoke());
			// Header metadata is taken from the call after invoke, once the reply is present, and
			// rewrapped in the Orders type.
			response.setResponseHeaderMetadata(new ResponseHeaderMetadata(call.getResponseHeaderMetadata()));
			return response;
		} catch (RuntimeException e) {
			throw new MarketplaceWebServiceOrdersException(e);
		}
	}

	@Override
	public GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request) {
		return invoke("GetServiceStatus", request, new GetServiceStatusResponse());
	}

	@Override
	public GetOrderResponse getOrder(GetOrderRequest request) {
		return invoke("GetOrder", request, new GetOrderResponse());
	}

	@Override
	public ListOrdersResponse listOrders(ListOrdersRequest request) {
		return invoke("ListOrders", request, new ListOrdersResponse());
	}

	@Override
	public ListOrdersByNextTokenResponse listOrdersByNextToken(ListOrdersByNextTokenRequest request) {
		// Same flow as listOrders; the token request carries only SellerId and NextToken.
		return invoke("ListOrdersByNextToken", request, new ListOrdersByNextTokenResponse());
	}

	@Override
	public ListOrderItemsResponse listOrderItems(ListOrderItemsRequest request) {
		return invoke("ListOrderItems", request, new ListOrderItemsResponse());
	}

	@Override
	public ListOrderItemsByNextTokenResponse listOrderItemsByNextToken(ListOrderItemsByNextTokenRequest request) {
		return invoke("ListOrderItemsByNextToken", request, new ListOrderItemsByNextTokenResponse());
	}
}
