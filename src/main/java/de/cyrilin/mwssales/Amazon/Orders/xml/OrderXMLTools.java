/*
 * Parses an order XML string and turns its shipping address element into an Address object, using
 * the XPath navigator `ap` and the `getFirstChild` lookup inherited from XMLHelper. `getAddress`
 * returns null when parsing fails.
 */
package de.cyrilin.mwssales.Amazon.Orders.xml;

import de.cyrilin.mwssales.Amazon.Orders.model.Address;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.XML.XMLHelper;

public class OrderXMLTools extends XMLHelper {

	public OrderXMLTools(String xmlStr) {
		super(xmlStr);
	}

	public Address getAddress() {
			String xPath = "//Order/ShippingAddress";
			Address myAddress = null;
			try {
				ap.selectXPath(xPath);
				int i = -1;
				// Every node matching the path builds a new Address, and each one replaces the
				// previous value. If an order holds several ShippingAddress elements, the last one
				// is returned; if it holds none, null is returned.
				while ((i = ap.evalXPath()) != -1) {
					String Name = getFirstChild("Name");
					String AddressLine1 = getFirstChild("AddressLine1");
					String AddressLine2 = getFirstChild("AddressLine2");
					String AddressLine3 = getFirstChild("AddressLine3");
					String City = getFirstChild("City");
					String County = getFirstChild("County");
					String District = getFirstChild("District");
					String StateOrRegion = getFirstChild("StateOrRegion");
					String PostalCode = getFirstChild("PostalCode");
					String CountryCode = getFirstChild("CountryCode");
					String Phone = getFirstChild("Phone");
					myAddress = new Address(Name, AddressLine1, AddressLine2, AddressLine3, City, County, District, StateOrRegion, PostalCode, CountryCode, Phone);
				}
				
				// Resetting the navigator lets a later XPath query on the same helper start from
				// the beginning. The catch block resets it too, so a failed query does not block
				// later lookups.
				ap.resetXPath();
				return myAddress;
			} catch (Exception e) {
				Log.d("OrderXMLTools","exception occurred " + e.getMessage());
				ap.resetXPath();
				myAddress = null;
			}
			return myAddress;

	}
}
