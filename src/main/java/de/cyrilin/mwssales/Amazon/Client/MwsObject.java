package de.cyrilin.mwssales.Amazon.Client;

/**
 * Base interface for all MWS model objects.
 */
public interface MwsObject {

    /** Writes the object in XML format using the given <code>MwsWriter</code> writer. */
    public void writeTo(MwsWriter writer);

    /** Writes the object in XML fragment format using the given <code>MwsWriter</code> writer. */
    public void writeFragmentTo(MwsWriter writer);

    /** Reads the object contents from the given <code>MwsReader</code> reader. */
    public void readFragmentFrom(MwsReader reader);

    /** Returns the object in XML format as a <code>String</code>. */
    public String toXML();

    /** Returns the object in XML fragment format as a <code>String</code>. */
    public String toXMLFragment();

}
