package de.cyrilin.mwssales.Amazon.Client;

/** An MWS call that is written to and then invoked. */
public interface MwsCall extends MwsWriter {

    public MwsResponseHeaderMetadata getResponseHeaderMetadata();

    /**
     * Called after the call has been written; returns a reader over the result.
     */
    public MwsReader invoke() throws MwsException;

}
