/*
 * Base helpers that map null input: a null String becomes an empty string, and a null calendar
 * stays null, while any other calendar becomes its Date.toString() text.
 */
package de.cyrilin.mwssales.Database;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDatabaseHelps {
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	public String getNoEmptyString(String s) {
		if(s == null) {
			s = "";
		}
		return s;
	}

	public String getNoEmptyXMLGregorianCalendar(XMLGregorianCalendar c) {
		if(c == null) {
			return null;
		} else {
			return c.toGregorianCalendar().getTime().toString();
		}
	}	
}
