/*
 * Carries the details of a failed inventory service call: a message, a status code, error code and
 * type, request id and raw XML. Each constructor fills as many of these as its caller supplies and
 * leaves the rest at their defaults. The wrapping constructor copies every field from a nested
 * exception of the same type, so the details survive being rethrown.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Backend;

public class FBAInventoryServiceMWSException extends Exception {
    
    private String message = null;
    /**
     * -1 means no status code was given; only the two constructors that take statusCode change it.
     */
    private int statusCode = -1;
    private String errorCode = null;
    private String errorType = null;
    private String requestId = null;
    private String xml = null;

    public FBAInventoryServiceMWSException(String message) {
        super();
        this.message = message;
    }

    public FBAInventoryServiceMWSException(String message, int statusCode) {
        super();
        this.message = message;
        this.statusCode = statusCode;
    }

    public FBAInventoryServiceMWSException(String message, int statusCode,
            String errorCode, String errorType, String requestId, String xml) {
        super();
        this.message = message;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.requestId = requestId;
        this.xml = xml;
    }
    
    public FBAInventoryServiceMWSException(String message, Throwable t) {
        super(message, t);
        this.message = message;
    }

    /**
     * When t is not this exception type, every field keeps its default, so getMessage returns null
     * even though the superclass message is built from t.
     */
    public FBAInventoryServiceMWSException(Throwable t) {
        super(t);
        if (t instanceof FBAInventoryServiceMWSException) {
            FBAInventoryServiceMWSException ex = (FBAInventoryServiceMWSException) t;
            this.message = ex.getMessage();
            this.statusCode = ex.getStatusCode();
            this.errorCode = ex.getErrorCode();
            this.errorType = ex.getErrorType();
            this.requestId = ex.getRequestId();
            this.xml = ex.getXML();
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getXML() {
        return this.xml;
    }

    public String getRequestId() {
        return requestId;
    }
}
