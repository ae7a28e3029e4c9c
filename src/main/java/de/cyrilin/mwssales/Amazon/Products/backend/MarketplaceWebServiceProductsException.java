package de.cyrilin.mwssales.Amazon.Products.backend;

import de.cyrilin.mwssales.Amazon.Client.MwsException;
import de.cyrilin.mwssales.Amazon.Client.MwsResponseHeaderMetadata;
import de.cyrilin.mwssales.Amazon.Products.model.ResponseHeaderMetadata;

/** A failed Products call: the service's error answer (status, code, type, message) or an I/O failure. */
public class MarketplaceWebServiceProductsException extends MwsException {

	private static final long serialVersionUID = 1L;

	public MarketplaceWebServiceProductsException(Throwable t) {
		super(t);
	}

	public MarketplaceWebServiceProductsException(String message) {
		super(0, message, null, null, null, null, null);
	}

	/** Null when no answer came. */
	@Override
	public ResponseHeaderMetadata getResponseHeaderMetadata() {
		MwsResponseHeaderMetadata rhmd = super.getResponseHeaderMetadata();
		return rhmd == null ? null : new ResponseHeaderMetadata(rhmd);
	}
}
