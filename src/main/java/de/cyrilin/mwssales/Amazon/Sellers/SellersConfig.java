/*
 * Builds a Sellers client config from a marketplace id by looking up that marketplace's endpoint
 * and storing it as the service URL.
 */
package de.cyrilin.mwssales.Amazon.Sellers;

import java.net.URI;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Amazon.Sellers.backend.MarketplaceWebServiceSellersConfig;

public class SellersConfig {

	/** The config for the endpoint of that marketplace, null for an unknown marketplace. */
	public static MarketplaceWebServiceSellersConfig getMarketplaceWebServiceSellersConfigWithMarketPlaceID(String marketplaceId) {
		URI endpoint = MwsEndpoints.getEndpointFromMarketplace(marketplaceId);
		if (endpoint == null) {
			return null;
		}
		MarketplaceWebServiceSellersConfig config = new MarketplaceWebServiceSellersConfig();
		// The whole endpoint URI as text becomes the base URL; the client passes it to each call
		// alongside its own service path.
		config.setServiceURL(endpoint.toString());
		return config;
	}
}
