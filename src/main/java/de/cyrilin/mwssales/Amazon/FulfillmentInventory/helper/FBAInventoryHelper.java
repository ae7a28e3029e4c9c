/*
 * Fetches fulfillment inventory supply for a list of seller SKUs through the shared cached client.
 * The public method builds a request from the active account's seller and marketplace ids, and the
 * private helper runs it and turns a service exception into a logged null. Every failure path ends
 * in a null result.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.helper;

import android.util.Log;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend.FBAInventoryServiceMWS;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend.FBAInventoryServiceMWSClient;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend.FBAInventoryServiceMWSException;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.FulfillmentInventoryConfig;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupplyList;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.SellerSkuList;

import java.util.List;

public class FBAInventoryHelper {

    /**
     * Logs both the exception and its raw XML, which is null when the exception was built without
     * one.
     */
    private static ListInventorySupplyResponse invokeListInventorySupply(FBAInventoryServiceMWS service, ListInventorySupplyRequest request) {
        ListInventorySupplyResponse response;
        try {
            response = service.listInventorySupply(request);
        }
        catch (FBAInventoryServiceMWSException ex) {
            Log.e("FBAInventoryHelper", "Caught Exception", ex);
            Log.e("FBAInventoryHelper", "XML" + ex.getXML());
            response = null;
        }

        return response;
    }

    /**
     * Returns null for a null or empty SKU list, when no client can be built, or when the call
     * failed.
     */
    public InventorySupplyList getListInventorySupply(List<String> skus) {
        if (skus != null && skus.size() > 0) {
            FBAInventoryServiceMWSClient client = FulfillmentInventoryConfig.getClient();
            if (client != null) {
                ListInventorySupplyRequest request = new ListInventorySupplyRequest();
                // Reading activeAccount depends on getClient having returned non-null just before,
                // since getClient sets the account in the same step that creates the client.
                request.setSellerId(FulfillmentInventoryConfig.activeAccount.getSellerid());
                request.setMarketplace(FulfillmentInventoryConfig.activeAccount.getMarketplaceid());
                request.setSellerSkus(new SellerSkuList(skus));
                ListInventorySupplyResponse response = invokeListInventorySupply(client, request);

                // the call returns null when the service reported an error
                if (response != null) {
                    return response.getListInventorySupplyResult().getInventorySupplyList();
                }
            }
        }

        return null;
    }

}
