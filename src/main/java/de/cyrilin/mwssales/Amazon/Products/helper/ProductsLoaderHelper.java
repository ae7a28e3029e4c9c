/*
 * Fetches product data for the active account from the Products service: catalog matches for a
 * single ASIN, the seller's own price, competitive pricing, lowest offer listings, and a free-text
 * product search. Each public method first gets the shared client, which also loads the active
 * account. It then fills a request with that account's seller and marketplace ids and sends it
 * through a private invoke wrapper. When no client is available, the public method returns null.
 * Service exceptions are logged field by field in the wrappers and rethrown, so they reach the
 * callers of the public methods.
 */
package de.cyrilin.mwssales.Amazon.Products.helper;

import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProducts;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsClient;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsException;
import de.cyrilin.mwssales.Amazon.Products.model.ASINListType;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMatchingProductResult;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINRequest;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINResponse;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.ListMatchingProductsRequest;
import de.cyrilin.mwssales.Amazon.Products.model.ListMatchingProductsResponse;
import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Amazon.Products.model.ProductList;
import de.cyrilin.mwssales.Amazon.Products.model.ResponseHeaderMetadata;
import de.cyrilin.mwssales.Common.Log;

import java.util.List;

public class ProductsLoaderHelper {
	
	/**
	 * Returns the client's response unchanged. On a service exception it logs the request id and
	 * timestamp when header metadata exists, then the message, status code, error code and error
	 * type, and throws the same exception again.
	 */
	private static ListMatchingProductsResponse invokeListMatchingProducts(MarketplaceWebServiceProducts client, ListMatchingProductsRequest request) {
        try {
            ListMatchingProductsResponse response = client.listMatchingProducts(request);


            return response;
        } catch (MarketplaceWebServiceProductsException ex) {
        	Log.d("ProductsLoaderHelper", "Service Exception:");
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {            	                
                Log.d("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
                Log.d("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ProductsLoaderHelper", "Message: " + ex.getMessage());
            Log.d("ProductsLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("ProductsLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("ProductsLoaderHelper", "ErrorType: " + ex.getErrorType());
            // Rethrowing after logging means the caller decides how to recover; this wrapper never
            // swallows a service failure.
            throw ex;
        }
    }
	
	/**
	 * Unlike the other wrappers, this one is an instance method, and it also logs the request id
	 * and timestamp of a successful response at verbose level before returning it.
	 */
	private GetMatchingProductResponse invokeGetMatchingProduct(MarketplaceWebServiceProducts client, GetMatchingProductRequest request) {
        try {
            GetMatchingProductResponse response = client.getMatchingProduct(request);

            ResponseHeaderMetadata rhmd = response.getResponseHeaderMetadata();
            Log.v("ProductsLoaderHelper", "Response:");                        
            Log.v("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
            Log.v("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());

            return response;
        } catch (MarketplaceWebServiceProductsException ex) {
        	Log.v("ProductsLoaderHelper", "Service Exception:"  );
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {
                Log.d("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
                Log.d("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ProductsLoaderHelper", "Message: " + ex.getMessage());
            Log.d("ProductsLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("ProductsLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("ProductsLoaderHelper", "ErrorType: " + ex.getErrorType());
            throw ex;
        }
    }
	
    /**
     * Uses the same log-and-rethrow pattern as the other wrappers, for the seller's own price
     * lookup.
     */
    private static GetMyPriceForASINResponse invokeGetMyPriceForASIN(MarketplaceWebServiceProducts client, GetMyPriceForASINRequest request) {
        try {
            GetMyPriceForASINResponse response = client.getMyPriceForASIN(request);            
            return response;
        } catch (MarketplaceWebServiceProductsException ex) {
            Log.d("ProductsLoaderHelper", "Service Exception:");
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {   
                Log.d("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
                Log.d("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ProductsLoaderHelper", "Message: " + ex.getMessage());
            Log.d("ProductsLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("ProductsLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("ProductsLoaderHelper", "ErrorType: " + ex.getErrorType());
            throw ex;
        }
    }
    
    /**
     * Returns the product of the first result entry, or null when there is no client or the result
     * list is null or empty. Only one ASIN is put in the request, so the first entry is the one
     * that belongs to it.
     */
    public Product getMatchingProduct(String asin) {
    	Product product = null;
    	
    	// This call must come first, because building the client is what fills `activeAccount`
    	// with the account read below.
    	MarketplaceWebServiceProductsClient client = MarketplaceWebServiceProductsActiveAccountConfig.getClient();
    	if (client != null) {
	        // Create a request.
	        GetMatchingProductRequest request = new GetMatchingProductRequest();
	        // A non-null client means `activeAccount` was set when that client was built, so the
	        // seller id can be read here without a null check.
	        String sellerId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid();
	        request.setSellerId(sellerId);
	        String marketplaceId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getMarketplaceid();
	        request.setMarketplaceId(marketplaceId);
	        ASINListType asinList = new ASINListType(); 
	        asinList.withASIN(asin);
	        request.setASINList(asinList);
	        
	        GetMatchingProductResponse response = invokeGetMatchingProduct(client, request);
	        if (response.getGetMatchingProductResult() != null) {
	        	if (response.getGetMatchingProductResult().size() > 0) {
			        GetMatchingProductResult result = response.getGetMatchingProductResult().get(0);
			        product = result.getProduct();
	        	}
	        }
    	}
    	    	
        return product;
    }
	    
	/**
	 * Uses the same log-and-rethrow pattern as the other wrappers, for competitive pricing.
	 */
	private static GetCompetitivePricingForASINResponse invokeGetCompetitivePricingForASIN(MarketplaceWebServiceProducts client, GetCompetitivePricingForASINRequest request) {
    	try {
            GetCompetitivePricingForASINResponse response = client.getCompetitivePricingForASIN(request);            
            return response;
        } catch (MarketplaceWebServiceProductsException ex) {
        	Log.v("ProductsLoaderHelper", "Service Exception:");
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {   
                Log.d("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
                Log.d("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ProductsLoaderHelper", "Message: " + ex.getMessage());
            Log.d("ProductsLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("ProductsLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("ProductsLoaderHelper", "ErrorType: " + ex.getErrorType());
            throw ex;
        }
    }

    /**
     * Unlike its sibling wrappers this one is public, so other classes can send a lowest-offer
     * request through the same logging path.
     */
    public static GetLowestOfferListingsForASINResponse invokeGetLowestOfferListingsForASIN(MarketplaceWebServiceProducts client, GetLowestOfferListingsForASINRequest request) {
        try {
            GetLowestOfferListingsForASINResponse response = client.getLowestOfferListingsForASIN(request);            
            return response;
        } catch (MarketplaceWebServiceProductsException ex) {
            Log.v("ProductsLoaderHelper", "Service Exception:");
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {               
                Log.d("ProductsLoaderHelper", "RequestId: "+rhmd.getRequestId());
                Log.d("ProductsLoaderHelper", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ProductsLoaderHelper", "Message: " + ex.getMessage());
            Log.d("ProductsLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("ProductsLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("ProductsLoaderHelper", "ErrorType: " + ex.getErrorType());
            throw ex;
        }
    }
	
    /**
     * Returns the service's result list for a single-ASIN price request, or null when no client
     * can be built for the active account.
     */
    public List<GetMyPriceForASINResult> getPricesForASIN(String asin) {
        MarketplaceWebServiceProductsClient client = MarketplaceWebServiceProductsActiveAccountConfig.getClient();
    	if (client != null) {
	        // Create a request.
	        GetMyPriceForASINRequest request = new GetMyPriceForASINRequest();
	        String sellerId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid();
	        request.setSellerId(sellerId);
	        String marketplaceId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getMarketplaceid();
	        request.setMarketplaceId(marketplaceId);
	        ASINListType asinList = new ASINListType(); 
	        asinList.withASIN(asin);
	        request.setASINList(asinList);
	
	        // A service exception from this call is not caught here; it passes through to the
	        // caller after the wrapper logs it.
	        GetMyPriceForASINResponse response = invokeGetMyPriceForASIN(client, request);
		    if (response != null) { 
		    	return response.getGetMyPriceForASINResult();
		    }
    	}
        return null;
    }
    
    /**
     * Works like `getPricesForASIN`, but sends a competitive pricing request for the one ASIN and
     * returns that result list, or null without a client.
     */
    public List<GetCompetitivePricingForASINResult> getCompetitivePricingForASIN(String asin) {
        MarketplaceWebServiceProductsClient client = MarketplaceWebServiceProductsActiveAccountConfig.getClient();
    	if (client != null) {
	        // Create a request.
	        GetCompetitivePricingForASINRequest request = new GetCompetitivePricingForASINRequest();
	        String sellerId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid();
	        request.setSellerId(sellerId);
	        String marketplaceId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getMarketplaceid();
	        request.setMarketplaceId(marketplaceId);
	        ASINListType asinList = new ASINListType(); 
	        asinList.withASIN(asin);
	        request.setASINList(asinList);
	
	        GetCompetitivePricingForASINResponse response = invokeGetCompetitivePricingForASIN(client, request);
		    if (response != null) { 
		    	return response.getGetCompetitivePricingForASINResult();
		    }
    	}
        return null;
    }
    
    /**
     * Works like the other ASIN lookups, but sends a lowest-offer-listings request and returns
     * that result list, or null without a client.
     */
    public List<GetLowestOfferListingsForASINResult> getLowestOfferListingsForASIN(String asin) {
        MarketplaceWebServiceProductsClient client = MarketplaceWebServiceProductsActiveAccountConfig.getClient();
    	if (client != null) {
	        // Create a request.
	        GetLowestOfferListingsForASINRequest request = new GetLowestOfferListingsForASINRequest();
	        String sellerId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid();
	        request.setSellerId(sellerId);
	        String marketplaceId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getMarketplaceid();
	        request.setMarketplaceId(marketplaceId);        
	        ASINListType asinList = new ASINListType(); 
	        asinList.withASIN(asin);
	        request.setASINList(asinList);
	        // Only this request sets the ExcludeMe flag to true; the other ASIN requests here
	        // leave it unset.
	        Boolean excludeMe = true;
	        request.setExcludeMe(excludeMe);
	        
	        GetLowestOfferListingsForASINResponse response = invokeGetLowestOfferListingsForASIN(client, request);
		    if (response != null) { 
		    	return response.getGetLowestOfferListingsForASINResult();
		    }
    	}
        return null;
    }
    
    /**
     * Sends a free-text query, optionally limited to a query context, and returns the product list
     * from the search result. `searchContextID` must not be null, because `equalsIgnoreCase` is
     * called on it before anything else.
     */
    public ProductList getListMatchingProducts(String search, String searchContextID) {
    	// The names "ALL" and "ALLE", in any case, mean no context at all. For example, "Alle"
    	// becomes null and is sent as an unset context, while "Books" is passed through unchanged.
    	if (searchContextID.equalsIgnoreCase("ALL") || searchContextID.equalsIgnoreCase("ALLE"))
    		searchContextID = null;
    	
        MarketplaceWebServiceProductsClient client = MarketplaceWebServiceProductsActiveAccountConfig.getClient();
    	if (client != null) {
	        // Create a request.
	        ListMatchingProductsRequest request = new ListMatchingProductsRequest();
	        String sellerId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid();
	        request.setSellerId(sellerId);
	        String marketplaceId = MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getMarketplaceid();
	        request.setMarketplaceId(marketplaceId);        
	        request.setQuery(search);   	
	        // Setting null here leaves the query context empty, so the search is not limited to
	        // one context.
	        request.setQueryContextId(searchContextID);
	        
	        ListMatchingProductsResponse response = invokeListMatchingProducts(client, request);
		    if (response != null) { 
		    	// Only the products list is returned; the rest of the search result is dropped.
		    	return response.getListMatchingProductsResult().getProducts();
		    }
    	}
        return null;
    }
}
