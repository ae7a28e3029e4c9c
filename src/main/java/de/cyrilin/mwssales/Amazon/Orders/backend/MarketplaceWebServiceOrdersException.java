/*
 * Unchecked wrapper the Orders client throws for runtime failures; it re-exposes the inherited
 * header metadata as the Orders ResponseHeaderMetadata type.
 */
package de.cyrilin.mwssales.Amazon.Orders.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsException;
import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;
import de.cyrilin.mwssales.Amazon.Orders.model.ResponseHeaderMetadata;

/** A failed Orders call (unchecked). */
public class MarketplaceWebServiceOrdersException extends MwsException {

	private static final long serialVersionUID = 1L;

	public MarketplaceWebServiceOrdersException(Throwable t) {
		super(t);
	}

	@Override
	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		// A null from the base class passes through as null; otherwise a new wrapper is built on
		// each call.
		MwsResponseHeaderMetadata rhmd = super.getResponseHeaderMetadata();
		return rhmd == null ? null : new ResponseHeaderMetadata(rhmd);
	}
}
