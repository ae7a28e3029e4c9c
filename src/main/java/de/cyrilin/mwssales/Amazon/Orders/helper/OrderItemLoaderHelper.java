/*
 * Fetches every order item of one order page by page and rebuilds that order's stored items in the
 * local order database as the pages arrive. loadOrderItems requests the first page, then follows
 * next tokens until none is left or cancel() is called. Each page is written to the database
 * inside the invoke methods before loadOrderItems adds it to the returned list. The amazonID field
 * carries the order id from loadOrderItems to the next-token pages, whose requests hold only the
 * seller id and token.
 */
package de.cyrilin.mwssales.Amazon.Orders.helper;

import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrders;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersClient;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersException;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrderItemsResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Orders.model.ResponseHeaderMetadata;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.util.ArrayList;
import java.util.List;

/*
 *
 * this seperates the load and store procedure from specialized actions
 *
 * Läd alle Order-Items für eine Order-ID von Amazon
 */

public class OrderItemLoaderHelper {

    /**
     * Read only between page requests, so a request already in flight still completes and its
     * items are stored before loading stops.
     */
    private Boolean cancel = false;
    /**
     * Plain fields with no synchronization; another thread may see these values late.
     */
    private Boolean busy = false;

    /**
     * Set per load and read by invokeListOrderItemsNextToken, so two overlapping loads on one
     * instance would stamp items with whichever id was written last.
     */
    private String amazonID;

    // Halt den Ladevorgang stoppen
    public void cancel(){
        cancel = true;
    }

    // gibt Auskunft darüber, ob ein Ladevorgang läuft oder nicht
    public Boolean isBusy(){
        return busy;
    }

    // ================================================================================
    // Initialize loading process ... but we must be aware of running threads
    // ================================================================================
    public List<OrderItem> loadOrderItems(String amazonID){

        // cancel-Flag reseten, damit ein erneuter Start möglich wird
        cancel = false;
        // busy is cleared on the normal paths and when a request throws a service exception.
        busy = true;

        this.amazonID = amazonID;

        List<OrderItem> list;

        MarketplaceWebServiceOrdersClient client;
        // The client is null when there is no active account or endpoint; the method then returns
        // null rather than an empty list, so callers must tell "no client" apart from "order
        // without items".
        client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
        if (null != client) {
            list = new ArrayList<>();

            // buildOrderItemsRequest reads the seller id from the activeAccount that getClient has
            // just loaded.
            ListOrderItemsResponse response = invokeListOrderItems(client, buildOrderItemsRequest(amazonID));
            list.addAll( response.getListOrderItemsResult().getOrderItems().getOrderItem());
            String nextToken = response.getListOrderItemsResult().getNextToken();

            // Runs only when the first page has a next token; with three pages this makes one
            // first call and two token calls, and the second token call returns no token and ends
            // the loop.
            if ((null != nextToken) && (!cancel)) {
                do {
                    ListOrderItemsByNextTokenRequest requestToken = buildOrderItemsNextTokenRequest(nextToken);
                    ListOrderItemsByNextTokenResponse responseToken = invokeListOrderItemsNextToken(client, requestToken);
                    nextToken = responseToken.getListOrderItemsByNextTokenResult().getNextToken();
                    list.addAll( responseToken.getListOrderItemsByNextTokenResult().getOrderItems().getOrderItem());

                } while ((!cancel) && (null != nextToken));
            }
            // Reached after the last page or after cancel; a service exception instead leaves this
            // method early with items from earlier pages already in the database.
            busy = false;

        } else {
            // client kann nicht instanziert werden
            busy = false;
            list = null;
        }

        return list;
    }


    // ================================= CREATES ===============================

    public static ListOrderItemsByNextTokenRequest buildOrderItemsNextTokenRequest(String ntoken) {

        ListOrderItemsByNextTokenRequest request;
        // Called only so that activeAccount is loaded; this builder is static, so it needs no
        // instance or amazonID.
        MarketplaceWebServiceOrdersClient client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
        if (null != client) {
            // activeAccount is set whenever getClient returned a client, since a client is only
            // built after the account was loaded.
            String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();
            request = new ListOrderItemsByNextTokenRequest();
            request.setSellerId(sellerId);
            request.setNextToken(ntoken);
        } else {
            request = null;
        }
        return request;
    }

    public ListOrderItemsRequest buildOrderItemsRequest(String amazonID) {

        ListOrderItemsRequest request;
        // Same pattern as the next-token builder: null request when no client can be built.
        MarketplaceWebServiceOrdersClient client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
        if (null != client) {
            String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();
            request = new ListOrderItemsRequest();
            request.setSellerId(sellerId);
            request.setAmazonOrderId(amazonID);
        } else {
            request = null;
        }
        return request;
    }

    // ================================= INVOKES ===============================


    /**
     * Invoke ListOrderItems.
     */
    private ListOrderItemsResponse invokeListOrderItems(MarketplaceWebServiceOrders client, ListOrderItemsRequest request) {

        ListOrderItemsResponse response;
        ResponseHeaderMetadata rhmd;

        try {
            // The exception is rethrown after logging, so the caller's loop is aborted; busy is
            // cleared first.
            response = client.listOrderItems(request);
            rhmd = response.getResponseHeaderMetadata();

            // Shorthand
            List<OrderItem> listOfItems = response.getListOrderItemsResult().getOrderItems().getOrderItem();

            // OrderItems in Datenbank aktualisieren - Kopfzeile stimmt schon. Nun die Positionen
            MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();

            // Deleting the order's stored items first makes the first page a full replacement;
            // later pages are only appended, so together they rebuild the whole set.
            List<OrderItem> listOldItems =  MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadOrderItems(request.getAmazonOrderId());
            for (OrderItem oldItem : listOldItems) {
                MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().deleteOrderItem(oldItem);
            }

            // Items are written one by one, so a page is stored even if the caller later cancels.
            for (OrderItem item : listOfItems) {

                // CAUTION: Orderitem enthält keine Amazonid, aber wir haben die request mit der gleichen Kennung - logisch!
                item.setAmazonID(request.getAmazonOrderId());
                MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().createOrderItem(item);
            }
            MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();



            // Logged only after the database update has finished.
            Log.v("OrderItemLoaderHelper", "Response:");

            Log.v("OrderItemLoaderHelper", "RequestId: " + rhmd.getRequestId());
            Log.v("OrderItemLoaderHelper", "Timestamp: " + rhmd.getTimestamp());

            return response;

        } catch (MarketplaceWebServiceOrdersException ex) {

            Log.d("OrderItemLoaderHelper", "Service Exception::");

            // Metadata may be absent on a service exception, hence the null check before logging
            // it.
            rhmd = ex.getResponseHeaderMetadata();

            if (null != rhmd) {            Log.d("OrderItemLoaderHelper", "RequestId: " + rhmd.getRequestId());
                Log.d("OrderItemLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
            }
            Log.d("OrderItemLoaderHelper", "Message:");
            Log.d("OrderItemLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("OrderItemLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("OrderItemLoaderHelper", "ErrorType: " + ex.getErrorType());
            // busy is cleared here because the rethrow skips the flag reset in loadOrderItems.
            busy = false;
            throw ex;
        }
    }

    /**
     * Invoke ListOrderItemsByNextToken.
     */
    private ListOrderItemsByNextTokenResponse invokeListOrderItemsNextToken(MarketplaceWebServiceOrders client,  ListOrderItemsByNextTokenRequest request) {

        ListOrderItemsByNextTokenResponse response;
        ResponseHeaderMetadata rhmd;

        try {
            response = client.listOrderItemsByNextToken(request);
            rhmd = response.getResponseHeaderMetadata();

            List<OrderItem> listOfItems = response.getListOrderItemsByNextTokenResult().getOrderItems().getOrderItem();

            // OrderItems in Datenbank aktualisieren - Kopfzeile stimmt schon. Nun die Positionen
            MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
            // No delete here: these items extend what the first page already replaced.
            for (OrderItem item : listOfItems) {
                // CAUTION: Orderitem enthält keine amazonOrderId, also hängen wir den Aufrufer-Parameter dran
                item.setAmazonID(amazonID);
                MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().createOrderItem(item);
            }
            MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();

            Log.v("OrderItemLoaderHelper", "Response:");

            Log.v("OrderItemLoaderHelper", "RequestId: " + rhmd.getRequestId());
            Log.v("OrderItemLoaderHelper", "Timestamp: " + rhmd.getTimestamp());

            // The response goes back to the loop, which reads its next token to decide whether to
            // fetch another page.
            return response;
        } catch (MarketplaceWebServiceOrdersException ex) {

            Log.d("OrderItemLoaderHelper", "Service Exception:");

            rhmd = ex.getResponseHeaderMetadata();
            if (null != rhmd) {
                Log.d("OrderItemLoaderHelper", "RequestId: " + rhmd.getRequestId());
                Log.d("OrderItemLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
            }
            Log.d("OrderItemLoaderHelper", "Message: " + ex.getMessage());
            Log.d("OrderItemLoaderHelper", "StatusCode: " + ex.getStatusCode());
            Log.d("OrderItemLoaderHelper", "ErrorCode: " + ex.getErrorCode());
            Log.d("OrderItemLoaderHelper", "ErrorType: " + ex.getErrorType());
            // Cleared before rethrowing, for the same reason as in invokeListOrderItems.
            busy = false;
            throw ex;
        }
    }

}
