/*
 * Status, timestamp and message id of the service, filled only by readFragmentFrom since the class
 * has no setters.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The result of GetServiceStatus. */
public class GetServiceStatusResult extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields stay null on a new object until a reply is read.
	 */
	private String status;
	private XMLGregorianCalendar timestamp;
	private String messageId;

	public String getStatus() {
		return status;
	}

	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	public String getMessageId() {
		return messageId;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		status = r.read("Status", String.class);
		// Parsed into an XML calendar by the reader rather than kept as text.
		timestamp = r.read("Timestamp", XMLGregorianCalendar.class);
		messageId = r.read("MessageId", String.class);
	}
}
