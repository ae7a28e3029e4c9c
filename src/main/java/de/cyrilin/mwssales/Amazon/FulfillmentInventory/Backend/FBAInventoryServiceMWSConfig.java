/*
 * Holds the service URL that every call of the client is built from; it stays null until
 * setServiceURL is called.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend;

/** The full service URL, endpoint plus /FulfillmentInventory/2010-10-01/. */
public class FBAInventoryServiceMWSConfig {

	private String serviceURL;

	public FBAInventoryServiceMWSConfig() {
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
}
