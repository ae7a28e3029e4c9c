/*
 * Builds and caches one inventory service client for the account marked active in the accounts
 * database. The first getClient call reads that account, derives the endpoint from its marketplace
 * id, and stores both the client and the account in static fields. Later calls return the cached
 * client until resetClient clears them.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend.FBAInventoryServiceMWSClient;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend.FBAInventoryServiceMWSConfig;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.net.URI;

public class FulfillmentInventoryConfig {

    private static FBAInventoryServiceMWSClient client = null;
    /**
     * Set as a side effect of getClient; callers read seller and marketplace ids from it after
     * getClient has returned a client.
     */
    public static Account activeAccount = null;

    /**
     * Clearing both makes the next getClient call read the active account
     * again.
     */
    public static synchronized void resetClient() {
        client = null;
        activeAccount = null;
    }

    public static synchronized FBAInventoryServiceMWSClient getClient() {
        if (client == null) {
            AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
            datasource.openDatabase();
            activeAccount = datasource.getActiveAccount();
            datasource.closeDatabase();

            // With no active account, or no endpoint for its marketplace, client stays null, so
            // null is returned and the next call queries the database again.
            if (activeAccount != null) {

                URI link = MwsEndpoints.getEndpointFromMarketplace(activeAccount.getMarketplaceid());
                if (link != null) {
                    FBAInventoryServiceMWSConfig config = new FBAInventoryServiceMWSConfig();

                    String endpoint = link.toString() + "/FulfillmentInventory/2010-10-01/";
                    config.setServiceURL(endpoint);

                    client = new FBAInventoryServiceMWSClient(activeAccount.getAccesskey(), activeAccount.getSecretkey(), MWSSalesApplication.AppName, MWSSalesApplication.AppVersion, config);
                }
            }
        }

        return client;
    }
}
