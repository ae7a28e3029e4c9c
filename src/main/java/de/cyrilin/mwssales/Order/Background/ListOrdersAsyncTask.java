/*
 * Fetches the active account's recent shipped, merchant-fulfilled orders from the Amazon MWS
 * Orders service on a background thread and replaces the locally stored orders with them.
 * doInBackground builds the ListOrders request from the active account config and passes it to
 * invokeListOrders. invokeListOrders calls the service, rewrites the orders table and logs the
 * response metadata. A service error is logged there and rethrown, and doInBackground turns it,
 * like a missing client, into a null result.
 */
package de.cyrilin.mwssales.Order.Background;

import android.os.AsyncTask;

import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrders;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersClient;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersException;
import de.cyrilin.mwssales.Amazon.Orders.model.FulfillmentChannelEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.FulfillmentChannelList;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.MarketplaceIdList;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusList;
import de.cyrilin.mwssales.Amazon.Orders.model.ResponseHeaderMetadata;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.util.Date;
import java.util.List;

/**
 * Task parameters are ignored and no progress is published; the result is the ListOrdersResponse,
 * or null.
 */
public class ListOrdersAsyncTask extends AsyncTask<Object, Void, Object> {

    /**
     * Static, so it works with any client and request; it returns the response after storing its
     * orders, or lets the service exception propagate.
     */
    public static ListOrdersResponse invokeListOrders(MarketplaceWebServiceOrders client, ListOrdersRequest request) {
        try {
            ListOrdersResponse response = client.listOrders(request);

            ResponseHeaderMetadata rhmd = response.getResponseHeaderMetadata();
            // Only the orders carried in this one response are stored.
            List<Order> listOfOrders = response.getListOrdersResult().getOrders().getOrder();

            // add orders to database
            OrdersDataSource datasource = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
            datasource.openDatabase();
            // The table is cleared only after the service call has succeeded, so a failed request
            // leaves the earlier orders in place. Afterwards the table holds only this response's
            // orders, or just those before the first failed insert.
            datasource.deleteAll();
            for(Order order : listOfOrders){
                // break loop on error -> do not create further orders
                if(datasource.createOrder(order) == null)
                    break;
            }
            datasource.closeDatabase();


            Log.v("ListOrdersAsyncTask", "Response:");
            Log.v("ListOrdersAsyncTask", "RequestId: "+rhmd.getRequestId());
            Log.v("ListOrdersAsyncTask", "Timestamp: "+rhmd.getTimestamp());

            return response;
        } catch (MarketplaceWebServiceOrdersException ex) {
            Log.d("ListOrdersAsyncTask", "Service Exception:");
            // The exception may carry no header metadata, hence the null check.
            ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
            if(rhmd != null) {
                Log.d("ListOrdersAsyncTask", "RequestId: "+rhmd.getRequestId());
                Log.d("ListOrdersAsyncTask", "Timestamp: "+rhmd.getTimestamp());
            }
            Log.d("ListOrdersAsyncTask", "Message: "+ex.getMessage());
            Log.d("ListOrdersAsyncTask", "StatusCode: "+ex.getStatusCode());
            Log.d("ListOrdersAsyncTask", "ErrorCode: "+ex.getErrorCode());
            Log.d("ListOrdersAsyncTask", "ErrorType: "+ex.getErrorType());
            // The exception is logged and then rethrown; doInBackground catches it and returns null.
            throw ex;
        }
    }

    @Override
    protected Object doInBackground(Object... param) {
        MarketplaceWebServiceOrdersClient client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
        // getClient gives null when there is no active account: no request, no result.
        if (client == null)
            return null;
        ListOrdersRequest request = new ListOrdersRequest();

        String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();
        request.setSellerId(sellerId);

        // The window starts eight days before the moment the task runs; it is converted to the XML
        // calendar type the request field takes.
        Date createdAfterDate = TimeTools.addDays(new Date(), -8);
        XMLGregorianCalendar createdAfter = TimeTools.toXMLGregorianCalendar(createdAfterDate);
        request.setCreatedAfter(createdAfter);

        // create a OrderStatusList
        OrderStatusList orderStatus = new OrderStatusList();

        // create a OrderStatus
        // filter status shipped only
        orderStatus.withStatus(OrderStatusEnum.SHIPPED);
        request.setOrderStatus(orderStatus);

        // create a FulfillmentChannelList
        FulfillmentChannelList  fulfillmentChannel = new FulfillmentChannelList();

        // create a FulfillmentChannel
        // filter by MFN only
        fulfillmentChannel.withChannel(FulfillmentChannelEnum.MFN);
        request.setFulfillmentChannel(fulfillmentChannel);

        // create a MarketplaceIdList
        MarketplaceIdList marketplaceId = new MarketplaceIdList();
        // Only the active account's single marketplace is queried.
        marketplaceId.withId(MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getMarketplaceid());
        request.setMarketplaceId(marketplaceId);

        // Stays null if the call throws, so the task yields either the response or null.
        ListOrdersResponse response = null;
        try {
            response = invokeListOrders(client, request);
        } catch (RuntimeException ex) {
            // A service error, logged by invokeListOrders, also ends the task with no result.
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object result){
        super.onPostExecute(result);
    }
}
