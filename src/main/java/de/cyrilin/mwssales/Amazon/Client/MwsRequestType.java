package de.cyrilin.mwssales.Amazon.Client;

/** Information about MWS request types. */
public interface MwsRequestType {

    /** The operation name of this request type. */
    public String getOperationName();
    
    /** The response class for this type of request. */
    public Class<? extends MwsObject> getResponseClass();
    
    /**
     * Delegates setting of request header metadata to the request type so that we can handle
     * inconsistencies in the per-service metadata fields.
     */
    public void setRHMD(MwsObject response, MwsResponseHeaderMetadata rhmd);

    /** The service path of this request type. */
    public String getServicePath();
    
    /** Wraps an exception in a more user friendly one. */
    public MwsException wrapException(Throwable te);
}
