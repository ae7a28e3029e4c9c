/*
 * Holds one service status answer: the status as an enum value, its timestamp, a message id and a
 * message list. All four fields are final and set by the constructor, and nothing here checks them
 * for null.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

import de.cyrilin.mwssales.Amazon.Client.MessageList;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

/** The service status. */
public class GetServiceStatusResult {

	private final ServiceStatusEnum status;
	private final XMLGregorianCalendar timestamp;
	private final String messageId;
	private final MessageList messages;

	public GetServiceStatusResult(ServiceStatusEnum status, XMLGregorianCalendar timestamp, String messageId, MessageList messages) {
		this.status = status;
		this.timestamp = timestamp;
		this.messageId = messageId;
		this.messages = messages;
	}

	public ServiceStatusEnum getStatus() {
		return status;
	}

	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	public String getMessageId() {
		return messageId;
	}

	public MessageList getMessages() {
		return messages;
	}
}
