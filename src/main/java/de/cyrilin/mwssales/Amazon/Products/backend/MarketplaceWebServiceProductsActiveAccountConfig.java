/*
 * Lazily builds and caches one Products service client for the account marked active in the
 * accounts database, and exposes that account through `activeAccount` for callers that need its
 * seller and marketplace ids. Both methods are synchronized on the class, so building, reading and
 * resetting the shared pair do not interleave. After `resetClient`, the next `getClient` reloads
 * the account and builds a fresh client.
 */
package de.cyrilin.mwssales.Amazon.Products.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.net.URI;

public class MarketplaceWebServiceProductsActiveAccountConfig {

	private static MarketplaceWebServiceProductsClient client = null;
	
	public static Account activeAccount = null;
	
	/**
	 * resets client and active account to null
	 */
	public static synchronized void resetClient() {
		client = null;
		activeAccount = null;
	}
	
	/**
	 * returns the client for the current account or NULL if no account is active
	 * @return client or NULL of no account is active
	 */
	public static synchronized MarketplaceWebServiceProductsClient getClient() {
		// This local variable shadows the static field. The static field is always written through
		// the class-qualified name.
		MarketplaceWebServiceProductsClient client = null;
		
		if (MarketplaceWebServiceProductsActiveAccountConfig.client == null) {
			AccountsDataSource datasource = 
					MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
			datasource.openDatabase();
			activeAccount = datasource.getActiveAccount();
			datasource.closeDatabase();
			// No active account means null is returned and nothing is cached, so the next call
			// queries the database again.
			if (activeAccount == null)
				return client;
			MarketplaceWebServiceProductsConfig config = new MarketplaceWebServiceProductsConfig();

			URI servicePoint = MwsEndpoints.getEndpointFromMarketplace(activeAccount.getMarketplaceid());
			// When no endpoint is known for the account's marketplace id, null is returned.
			// `activeAccount` stays set, but no client is cached, so later calls retry the whole
			// lookup.
			if (servicePoint == null)
				return client;
			
			config.setServiceURL(servicePoint.toString());        

			MarketplaceWebServiceProductsActiveAccountConfig.client = new MarketplaceWebServiceProductsClient(activeAccount.getAccesskey(), activeAccount.getSecretkey(), 
					MWSSalesApplication.AppName, 
					MWSSalesApplication.AppVersion, 
					config);
		} 
		client = MarketplaceWebServiceProductsActiveAccountConfig.client;
		return client;
	}	
}
