package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;

/** Request id and timestamp from the response headers of a Products call. */
public class ResponseHeaderMetadata extends MwsResponseHeaderMetadata {

	public ResponseHeaderMetadata(MwsResponseHeaderMetadata rhmd) {
		super(rhmd.getRequestId(), rhmd.getTimestamp());
	}
}
