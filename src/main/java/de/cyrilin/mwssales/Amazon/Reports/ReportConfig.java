/*
 * Lazily builds one shared web-service client from the stored active account and caches it for
 * later calls. getClient reads the active account from the account database, looks up the endpoint
 * for its marketplace, and builds the client with the account's keys and the application name and
 * version. resetClient clears the cache so the next call rebuilds it. Both methods are static
 * synchronized, so they never run at the same time.
 */
package de.cyrilin.mwssales.Amazon.Reports;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Amazon.Reports.backend.MarketplaceWebServiceClient;
import de.cyrilin.mwssales.Amazon.Reports.backend.MarketplaceWebServiceConfig;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.net.URI;

public class ReportConfig {
    private static MarketplaceWebServiceClient client = null;
    /**
     * Filled in by getClient and can be non-null while client stays null, when the account's
     * marketplace has no endpoint.
     */
    public static Account activeAccount = null;

    /**
     * Clearing both fields makes the next getClient call re-read the active
     * account and build a new client.
     */
    public static synchronized void resetClient() {
        client = null;
        activeAccount = null;
    }

    public static synchronized MarketplaceWebServiceClient getClient() {
        // While no client was built, each call reads the database again and returns null until an
        // account with a known marketplace is active.
        if (client == null) {
            AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
            datasource.openDatabase();
            activeAccount = datasource.getActiveAccount();
            datasource.closeDatabase();
            if (activeAccount != null) {
                URI link = MwsEndpoints.getEndpointFromMarketplace(activeAccount.getMarketplaceid());
                // A null endpoint leaves client null.
                if (link != null) {
                    MarketplaceWebServiceConfig config = new MarketplaceWebServiceConfig();
                    String endpoint = link.toString();
                    config.setServiceURL(endpoint);
                    client = new MarketplaceWebServiceClient(activeAccount.getAccesskey(), activeAccount.getSecretkey(),
                            MWSSalesApplication.AppName, MWSSalesApplication.AppVersion, config);
                }
            }
        }
        return client;
    }
}
