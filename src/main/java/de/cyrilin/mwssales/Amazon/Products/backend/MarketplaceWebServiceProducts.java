package de.cyrilin.mwssales.Amazon.Products.backend;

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

/** 
 * Interface for MarketplaceWebServiceProducts
 *
 */

public interface MarketplaceWebServiceProducts {

  /**
   * Returns the current competitive price of a product, based on the SKU.
   *
   * @param request
   * @return GetCompetitivePricingForSKUResponse 
   * @throws MarketplaceWebServiceProductsException
   */
  public GetCompetitivePricingForSKUResponse getCompetitivePricingForSKU(GetCompetitivePricingForSKURequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the current competitive price of a product, based on the ASIN.
   *
   * @param request
   * @return GetCompetitivePricingForASINResponse 
   * @throws MarketplaceWebServiceProductsException
   */
  public GetCompetitivePricingForASINResponse getCompetitivePricingForASIN(GetCompetitivePricingForASINRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns pricing information for the lowest-price offer listings, based on ASIN.
   *
   * @param request
   * @return GetLowestOfferListingsForASINResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetLowestOfferListingsForASINResponse getLowestOfferListingsForASIN(GetLowestOfferListingsForASINRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns pricing information for the lowest-price offer listings, based on SKU.
   *
   * @param request
   * @return GetLowestOfferListingsForSKUResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetLowestOfferListingsForSKUResponse getLowestOfferListingsForSKU(GetLowestOfferListingsForSKURequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns categories that an ASIN belongs to.
   *
   * @param request
   * @return GetProductCategoriesForASINResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetProductCategoriesForASINResponse getProductCategoriesForASIN(GetProductCategoriesForASINRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the categories that a product belongs to, based on the SKU.
   *
   * @param request
   * @return GetProductCategoriesForSKUResponse 
   * @throws MarketplaceWebServiceProductsException
   */
  public GetProductCategoriesForSKUResponse getProductCategoriesForSKU(GetProductCategoriesForSKURequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the seller's current price for products, based on ASIN.
   *
   * @param request
   * @return GetMyPriceForASINResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetMyPriceForASINResponse getMyPriceForASIN(GetMyPriceForASINRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the seller's current price for products, based on SKU.
   *
   * @param request
   * @return GetMyPriceForSKUResponse 
   * @throws MarketplaceWebServiceProductsException
   */
  public GetMyPriceForSKUResponse getMyPriceForSKU(GetMyPriceForSKURequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns products matching a search query.
   *
   * @param request
   * @return ListMatchingProductsResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public ListMatchingProductsResponse listMatchingProducts(ListMatchingProductsRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the products for a list of ASINs.
   *
   * @param request
   * @return GetMatchingProductResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetMatchingProductResponse getMatchingProduct(GetMatchingProductRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns product information for a list of product ids.
   *
   * @param request
   * @return GetMatchingProductForIdResponse 
   * @throws MarketplaceWebServiceProductsException
   */
  public GetMatchingProductForIdResponse getMatchingProductForId(GetMatchingProductForIdRequest request) throws MarketplaceWebServiceProductsException;

  /**
   * Returns the status of the service.
   *
   * @param request
   * @return GetServiceStatusResponse
   * @throws MarketplaceWebServiceProductsException
   */
  public GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request) throws MarketplaceWebServiceProductsException;
}
