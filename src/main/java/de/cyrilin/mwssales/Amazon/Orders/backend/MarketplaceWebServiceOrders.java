package de.cyrilin.mwssales.Amazon.Orders.backend;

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

/**
 * MarketplaceWebServiceOrders is the client interface for MarketplaceWebServiceOrders.
 */
public interface MarketplaceWebServiceOrders {

	/**
	 * Can be called to check the status of the service.
	 *
	 * @param request GetServiceStatusRequest request
	 * @return The service response.
	 * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	 */
	GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request) throws MarketplaceWebServiceOrdersException;

	/**
	  * Returns an order for each AmazonOrderId value specified.
	   *
	  * @param request GetOrder request
	  * @return The service response.
	  * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	  */
	GetOrderResponse getOrder(GetOrderRequest request) throws MarketplaceWebServiceOrdersException;

	/**
	  * Returns orders created or updated during a time frame that you specify.
	   *
	  * @param request ListOrders request
	  * @return The service response.
	  * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	  */
	ListOrdersResponse listOrders(ListOrdersRequest request) throws MarketplaceWebServiceOrdersException;

	/**
	  * Returns the next page of orders using the NextToken value that was returned by your previous request to either ListOrders or ListOrdersByNextToken.
	   *
	  * @param request ListOrdersByNextToken request
	  * @return The service response.
	  * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	  */
	ListOrdersByNextTokenResponse listOrdersByNextToken(ListOrdersByNextTokenRequest request) throws MarketplaceWebServiceOrdersException;

	/**
	  * Returns order item information for the AmazonOrderId value that you specify.
	   *
	  * @param request ListOrderItems request
	  * @return The service response.
	  * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	  */
	ListOrderItemsResponse listOrderItems(ListOrderItemsRequest request) throws MarketplaceWebServiceOrdersException;

	/**
	  * Returns the next page of order items using the NextToken value that was returned by your previous request to either ListOrderItems or ListOrderItemsByNextToken.
	   *
	  * @param request ListOrderItemsByNextToken request
	  * @return The service response.
	  * @throws MarketplaceWebServiceOrdersException If the operation is unsuccessful.
	  */
	ListOrderItemsByNextTokenResponse listOrderItemsByNextToken(ListOrderItemsByNextTokenRequest request) throws MarketplaceWebServiceOrdersException;
}
