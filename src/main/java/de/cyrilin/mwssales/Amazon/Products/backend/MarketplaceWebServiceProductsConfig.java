package de.cyrilin.mwssales.Amazon.Products.backend;

/** The settings of the products client: the bare endpoint of the marketplace, e.g. https://mws-eu.amazonservices.com. */
public class MarketplaceWebServiceProductsConfig {

	private String serviceURL = null;

	public MarketplaceWebServiceProductsConfig() {
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
}
