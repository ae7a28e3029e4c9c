/*
 * Failure raised for a client request that also keeps the client which made it, passing every
 * other detail unchanged to the parent exception.
 */
package de.cyrilin.mwssales.Amazon.Reports.backend;

import de.cyrilin.mwssales.Amazon.Reports.model.ResponseHeaderMetadata;

class MarketplaceWebServiceClientException extends MarketplaceWebServiceException {
    /**
     * Package-private and final, so the reference is fixed once the exception is constructed.
     */
    final MarketplaceWebServiceClient client;

    MarketplaceWebServiceClientException(MarketplaceWebServiceClient client, String message, int statusCode,
                                         String requestId, String xml, String errorCode,
                                         String errorType, ResponseHeaderMetadata rhmd) {
        super(message, statusCode, requestId, xml, errorCode, errorType, rhmd);
        this.client = client;
    }
}
