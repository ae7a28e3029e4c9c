/*
 * Declares the three inventory calls a fulfillment-inventory client must offer: a service status
 * check, a supply listing for a request, and a follow-up listing driven by a next token. Each
 * takes its own request object, returns its matching response object, and reports failures as the
 * checked service exception.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.GetServiceStatusRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.GetServiceStatusResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyRequest;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyResponse;

public interface FBAInventoryServiceMWS {
    
    
    public GetServiceStatusResponse getServiceStatus(GetServiceStatusRequest request) throws FBAInventoryServiceMWSException;

    public ListInventorySupplyResponse listInventorySupply(ListInventorySupplyRequest request) throws FBAInventoryServiceMWSException;

    public ListInventorySupplyByNextTokenResponse listInventorySupplyByNextToken(ListInventorySupplyByNextTokenRequest request) throws FBAInventoryServiceMWSException;

}
