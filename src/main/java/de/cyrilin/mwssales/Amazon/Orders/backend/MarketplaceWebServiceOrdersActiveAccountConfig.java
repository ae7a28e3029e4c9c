/*
 * Lazily builds one shared Orders client from the account the database marks as active, and keeps
 * that account in a public static field so request builders can read its seller id. getClient and
 * resetClient are both synchronized on the class, so the cached client and the account change
 * under one lock; resetClient makes the next getClient reread the database. With no active
 * account, or no endpoint for the account's marketplace id, getClient returns null and leaves the
 * cache empty, so a later call tries again.
 */
package de.cyrilin.mwssales.Amazon.Orders.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.net.URI;

public class MarketplaceWebServiceOrdersActiveAccountConfig {

    /**
     * Cached client; null until getClient succeeds or after resetClient.
     */
    private static MarketplaceWebServiceOrdersClient client = null;
    public static Account activeAccount = null;

    public synchronized static void resetClient(){
        client = null;
        activeAccount = null;
    }

    // Load from database
    public synchronized static MarketplaceWebServiceOrdersClient getClient(){
        if (null == client) {

            AccountsDataSource datasource = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
            datasource.openDatabase();
            // activeAccount is assigned before the endpoint lookup, so it can be set while client
            // is still null.
            activeAccount = datasource.getActiveAccount();
            datasource.closeDatabase();

            if (activeAccount == null) {
                return null;
            }

            String marketplaceid = activeAccount.getMarketplaceid();
            // Save timezone info for other purpose
            TimeTools.savePreferencesTimezone(activeAccount.getTimezone());

            // Setze Service-Endpoint auf Grundlage der ausgewählten Marketplaceid
            MarketplaceWebServiceOrdersConfig config = new MarketplaceWebServiceOrdersConfig();
            // A null endpoint means the marketplace id is not known to MwsEndpoints; the timezone
            // has already been saved by then.
            URI servicePoint = MwsEndpoints.getEndpointFromMarketplace(marketplaceid);
            if (null != servicePoint) {
                config.setServiceURL(servicePoint.toString());
            } else {
                // kein EndPoint für diese marketplaceId definiert
                return null;
            }

            client = new MarketplaceWebServiceOrdersClient(
                    activeAccount.getAccesskey(),
                    activeAccount.getSecretkey(),
                    MWSSalesApplication.AppName,
                    MWSSalesApplication.AppVersion,
                    config);
        }
        return client;
    }
}
