package de.cyrilin.mwssales.Amazon.Reports.model;

import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;

/** Request id and timestamp from the response headers of a Reports call. */
public class ResponseHeaderMetadata extends MwsResponseHeaderMetadata {

	public ResponseHeaderMetadata(MwsResponseHeaderMetadata rhmd) {
		super(rhmd.getRequestId(), rhmd.getTimestamp());
	}
}
