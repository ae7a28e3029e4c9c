/*
 * Collects Message items in insertion order; withMessage appends one and returns the same list, so
 * calls can be chained.
 */
package de.cyrilin.mwssales.Amazon.Client;

import java.util.ArrayList;
import java.util.List;

/** The messages of a service status. */
public class MessageList {

	private final List<Message> message = new ArrayList<Message>();

	public MessageList() {
	}

	public List<Message> getMessage() {
		return message;
	}

	public MessageList withMessage(Message value) {
		message.add(value);
		return this;
	}
}
