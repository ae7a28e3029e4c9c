/*
 * Copies the request id and timestamp of generic metadata into the Orders type; m must not be
 * null.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;

public class ResponseHeaderMetadata extends MwsResponseHeaderMetadata {

	public ResponseHeaderMetadata(MwsResponseHeaderMetadata m) {
		super(m.getRequestId(), m.getTimestamp());
	}
}
