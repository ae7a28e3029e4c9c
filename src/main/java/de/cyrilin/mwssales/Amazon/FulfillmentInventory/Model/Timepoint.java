/*
 * Holds, in final fields, a timepoint type string and an XML calendar value given to the
 * constructor; the getters return both unchanged.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

public class Timepoint {

	private final String timepointType;
	private final XMLGregorianCalendar dateTime;

	public Timepoint(String timepointType, XMLGregorianCalendar dateTime) {
		this.timepointType = timepointType;
		this.dateTime = dateTime;
	}

	public String getTimepointType() {
		return timepointType;
	}

	public XMLGregorianCalendar getDateTime() {
		return dateTime;
	}
}
