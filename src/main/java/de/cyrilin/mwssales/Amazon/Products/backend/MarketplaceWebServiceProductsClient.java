/*
 * Turns each supported Products request into one HTTP call. A public method creates the empty
 * response, and invoke writes the request's parameters into a fresh MwsHttpCall, runs it, lets the
 * response read its elements from the returned reader and hands back the call's header metadata,
 * which the method then stores on the response. Any MwsException along the way surfaces as
 * MarketplaceWebServiceProductsException. Seven operations throw that exception at once without
 * contacting the service. The keys, user agent and config are fixed per client and shared by every
 * call.
 */
package de.cyrilin.mwssales.Amazon.Products.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsException;
import de.cyrilin.mwssales.Amazon.Client.MwsHttpCall;
import de.cyrilin.mwssales.Amazon.Client.MwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForSKURequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForSKUResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForSKURequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForSKUResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductForIdRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductForIdResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForSKURequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForSKUResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetProductCategoriesForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetProductCategoriesForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetProductCategoriesForSKURequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetProductCategoriesForSKUResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetServiceStatusRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetServiceStatusResponse;
import de.cyrilin.mwssales.Amazon.Products.model.ListMatchingProductsRequest;
import de.cyrilin.mwssales.Amazon.Products.model.ListMatchingProductsResponse;
import de.cyrilin.mwssales.Amazon.Products.model.ResponseHeaderMetadata;

/**
 * The Products API (version 2011-10-01 under /Products/2011-10-01 of the marketplace endpoint), one
 * signed call per request. Only the calls the app makes are carried out.
 */
public class MarketplaceWebServiceProductsClient implements MarketplaceWebServiceProducts {

	/**
	 * Appended to the configured endpoint; it is passed to every call together with
	 * SERVICE_VERSION.
	 */
	private static final String SERVICE_PATH = "/Products/2011-10-01";
	private static final String SERVICE_VERSION = "2011-10-01";

	/**
	 * Both keys are handed unchanged to each MwsHttpCall; the client itself never reads them.
	 */
	private final String accessKey;
	private final String secretKey;
	private final String userAgent;
	/**
	 * Read again on every call, so changing its service URL after construction affects later
	 * calls.
	 */
	private final MarketplaceWebServiceProductsConfig config;

	public MarketplaceWebServiceProductsClient(String accessKey, String secretKey, String applicationName,
			String applicationVersion, MarketplaceWebServiceProductsConfig config) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		// Built once, e.g. name App and version 2.3 give App/2.3 (Language=Java); a null part
		// appears as the text null.
		this.userAgent = applicationName + "/" + applicationVersion + " (Language=Java)";
		this.config = config;
	}

	/** Sends the request's parameters, reads the answer into response and returns the header metadata. */
	private ResponseHeaderMetadata invoke(String operation, MwsObject request, MwsObject response) {
		// A new call object per invocation, so no request state carries over from one call to the
		// next.
		MwsHttpCall call = new MwsHttpCall(config.getServiceURL(), SERVICE_PATH, SERVICE_VERSION, operation,
				accessKey, secretKey, userAgent);
		try {
			// writeFragmentTo skips the named wrapper that writeTo would add (ASINRequest.writeTo
			// writes under operation plus Request), so only the request's own fields are sent.
			request.writeFragmentTo(call);
			MwsReader reader = call.invoke();
			// Likewise the response reads its fields through readFragmentFrom, straight from the
			// reader the call returned.
			response.readFragmentFrom(reader);
			reader.close();
		} catch (MwsException e) {
			// Only MwsException is converted here; other runtime exceptions propagate unchanged.
			throw new MarketplaceWebServiceProductsException(e);
		}
		// Reached only when nothing was thrown; the generic metadata of the call is copied into
		// the Products type.
		return new ResponseHeaderMetadata(call.getResponseHeaderMetadata());
	}

	@Override
	public GetCompetitivePricingForASINResponse getCompetitivePricingForASIN(GetCompetitivePricingForASINRequest request) throws MarketplaceWebServiceProductsException {
		GetCompetitivePricingForASINResponse response = new GetCompetitivePricingForASINResponse();
		// The response is created before invoke so that invoke can fill it; the metadata is
		// attached only after the read has finished.
		response.setResponseHeaderMetadata(invoke("GetCompetitivePricingForASIN", request, response));
		return response;
	}

	@Override
	public GetLowestOfferListingsForASINResponse getLowestOfferListingsForASIN(GetLowestOfferListingsForASINRequest request) throws MarketplaceWebServiceProductsException {
		GetLowestOfferListingsForASINResponse response = new GetLowestOfferListingsForASINResponse();
		// Same sequence as getCompetitivePricingForASIN; only the operation name and the response
		// type differ.
		response.setResponseHeaderMetadata(invoke("GetLowestOfferListingsForASIN", request, response));
		return response;
	}

	@Override
	public GetMyPriceForASINResponse getMyPriceForASIN(GetMyPriceForASINRequest request) throws MarketplaceWebServiceProductsException {
		GetMyPriceForASINResponse response = new GetMyPriceForASINResponse();
		response.setResponseHeaderMetadata(invoke("GetMyPriceForASIN", request, response));
		return response;
	}

	@Override
	public ListMatchingProductsResponse listMatchingProducts(ListMatchingProductsRequest request) throws MarketplaceWebServiceProductsException {
		ListMatchingProductsResponse response = new ListMatchingProductsResponse();
		response.setResponseHeaderMetadata(invoke("ListMatchingProducts", request, response));
		return response;
	}

	@Override
	public GetMatchingProductResponse getMatchingProduct(GetMatchingProductRequest request) throws MarketplaceWebServiceProductsException {
		GetMatchingProductResponse response = new GetMatchingProductResponse();
		response.setResponseHeaderMetadata(invoke("GetMatchingProduct", request, response));
		return response;
	}

	@Override
	public GetCompetitivePricingForSKUResponse getCompetitivePricingForSKU(GetCompetitivePricingForSKURequest request) throws MarketplaceWebServiceProductsException {
		// Throws at once without building a call, so callers get the exception and never a
		// response.
		throw new MarketplaceWebServiceProductsException("GetCompetitivePricingForSKU is not supported");
	}

	@Override
	public GetLowestOfferListingsForSKUResponse getLowestOfferListingsForSKU(GetLowestOfferListingsForSKURequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetLowestOfferListingsForSKU is not supported");
	}

	@Override
	public GetProductCategoriesForASINResponse getProductCategoriesForASIN(GetProductCategoriesForASINRequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetProductCategoriesForASIN is not supported");
	}

	@Override
	public GetProductCategoriesForSKUResponse getProductCategoriesForSKU(GetProductCategoriesForSKURequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetProductCategoriesForSKU is not supported");
	}

	@Override
	public GetMyPriceForSKUResponse getMyPriceForSKU(GetMyPriceForSKURequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetMyPriceForSKU is not supported");
	}

	@Override
	public GetMatchingProductForIdResponse getMatchingProductForId(GetMatchingProductForIdRequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetMatchingProductForId is not supported");
	}

	@Override
	public GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request) throws MarketplaceWebServiceProductsException {
		throw new MarketplaceWebServiceProductsException("GetServiceStatus is not supported");
	}
}
