package de.cyrilin.mwssales.Amazon.Sellers.backend;

/** Where the Sellers client sends its calls: the endpoint base without the service path. */
public class MarketplaceWebServiceSellersConfig {

	private String serviceURL;

	public MarketplaceWebServiceSellersConfig() {
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
}
