/*
 * Parses a product attribute set, given as an XML string, into a VTD-XML navigator once in the
 * constructor and answers XPath queries on it using the ns2 prefix. Each getter builds a new
 * AutoPilot bound to the shared navigator, evaluates a path, reads a child through getFirstChild
 * and resets the XPath afterwards. iterateXML instead walks every child of ItemAttributes and
 * collects name/value pairs into a table.
 */
package de.cyrilin.mwssales.ProductSearch.Adapter;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;

import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.XML.XMLHelper;

import java.util.Hashtable;

public class ProductXMLHelper extends XMLHelper {

	public ProductXMLHelper(String XML) {
		super();

		byte[] xml;
		try {
			xml = XML.getBytes("UTF-8");
			vg.setDoc(xml);
			// Namespace-aware parsing is needed so the ns2 prefix declared in each query resolves.
			vg.parse(true);
			vn = vg.getNav();
		} catch (Exception e) {
			Log.d("ProductXMLHelper", e.getMessage());
		}
	}
	
	public String getPrice() {
		String xPath = "//ns2:ListPrice";
		String Amount = null;
		String CurrencyCode = null;
		
		try {
			ap = new AutoPilot();
			ap.declareXPathNameSpace("ns2", "http://mws.amazonservices.com/schema/Products/2011-10-01/default.xsd");
			ap.selectXPath(xPath);
			ap.bind(vn);
			
			// With several ListPrice matches the last one wins, since each pass overwrites both
			// values.
			while (ap.evalXPath() != -1) {
				Amount = getFirstChild("ns2:Amount");
				CurrencyCode = getFirstChild("ns2:CurrencyCode");
			} 
		} catch (Exception e) {
			xPath = e.getMessage();	
		}
		ap.resetXPath();
		
		// A missing or zero amount maps to ""; otherwise currency and amount are joined, e.g. "EUR
		// 12.99".
		if(Amount == null || Amount.equalsIgnoreCase("0.00")) {
			return "";
		}
		
		return CurrencyCode+" "+Amount;
			
	}
	
	public String getTitel() {
		return getTag("//ns2:ItemAttributes", "ns2:Title");
	}

	/**
	 * Gibt ein bestimmtes Attribut aus.
	 */	
	public String getAttribute(String Attribute) {
		return getTag("//ns2:ItemAttributes", "ns2:" + Attribute);
	}
	
	public String getImageURL(){
		return getTag("//ns2:SmallImage", "ns2:URL");
	}	
	
	/**
	 * Returns the targetTag child read under the last element matching baseTag, or null when
	 * nothing matches or an exception was logged.
	 */
	private String getTag(String baseTag, String targetTag) {
		String ret = null;
		try {
			ap = new AutoPilot();
			ap.declareXPathNameSpace("ns2", "http://mws.amazonservices.com/schema/Products/2011-10-01/default.xsd");
			ap.selectXPath(baseTag);
			ap.bind(vn);
			
			while (ap.evalXPath() != -1) {
				ret = getFirstChild(targetTag);
			}
			
		} catch (Exception e) {
			Log.d("ProductXMLHelper", e.getMessage());
		}
		ap.resetXPath();
		
		return ret;
	}
	
	
	public Hashtable<String, String> iterateXML() {
		Hashtable<String, String> attributes = new Hashtable<String, String>();
		try {
			ap = new AutoPilot();
			ap.declareXPathNameSpace("ns2", "http://mws.amazonservices.com/schema/Products/2011-10-01/default.xsd");			
			ap.selectXPath("//ns2:ItemAttributes/*");
			ap.bind(vn);
			
			while (ap.evalXPath() != -1) {
				int index = vn.getCurrentIndex();	
	            String nameofelement = vn.toString(index);
	            String value = null;
	            
	            int i = vn.getText();
				// Elements without their own text, and Title, are treated as containers whose
				// child elements are flattened into the table under their own names.
				if(i == -1 || nameofelement.contains("ns2:Title")) {
					
					// ListPrice and SmallImage are skipped, as is any element without a child
					// element; by short-circuiting, the cursor only moves down when neither name
					// matched.
					if(nameofelement.contains("ns2:ListPrice") || nameofelement.contains("ns2:SmallImage") || !vn.toElement(VTDNav.FC)) {
						continue;
					}
					
					nameofelement = vn.toString(vn.getCurrentIndex());
					i = vn.getText();
					if(i != -1) {
						value = vn.toString(i);
					}
					
					if(value != null) {
						// Hashtable rejects null values, hence the check; a repeated element name
						// replaces the earlier entry.
						attributes.put(nameofelement.replace("ns2:", ""), value);
					}
					
					// value is reset for each sibling, so a sibling without text is left out.
					while(vn.toElement(VTDNav.NS)) {
						nameofelement = vn.toString(vn.getCurrentIndex());
						value = null;
						i = vn.getText();
						if(i != -1) {
							value = vn.toString(i);
						}

						if(value != null) {
							attributes.put(nameofelement.replace("ns2:", ""), value);
						}
					}
					
					// Moves the cursor back to the matched element so the next evalXPath continues
					// from the right place.
					vn.toElement(VTDNav.P);
					
				} else {
					value = vn.toNormalizedString(i);
					
					if (value != null) {
						attributes.put(nameofelement.replace("ns2:", ""), value);
					}
				}
			}
			ap.resetXPath();
		} catch (Exception e) {
			Log.d("ProductXMLHelper", e.getMessage());
		}
		return attributes;
	}
}
