package de.cyrilin.mwssales.Amazon.Orders.backend;

/** Where the Orders client sends its calls: the endpoint base without the service path. */
public class MarketplaceWebServiceOrdersConfig {

	private String serviceURL;

	public MarketplaceWebServiceOrdersConfig() {
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
}
