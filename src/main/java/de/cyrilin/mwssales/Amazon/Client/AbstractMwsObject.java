package de.cyrilin.mwssales.Amazon.Client;

/**
 * This is the abstract base class for all objects in the returned form data.
 * 
 */
public abstract class AbstractMwsObject implements MwsObject {

    /* (non-Javadoc)
     * @see MwsObject#toXML()
     */
    @Override
    public String toXML() {
        // Each call builds a fresh writer, so the returned string holds only this object's output.
        MwsWriter w = new MwsXmlBuilder();
        this.writeTo(w);
        return w.toString();
    }

    /* (non-Javadoc)
     * @see MwsObject#toXMLFragment()
     */
    @Override
    public String toXMLFragment() {
        // Same as toXML except that writeFragmentTo is used instead of writeTo.
        MwsWriter w = new MwsXmlBuilder();
        this.writeFragmentTo(w);
        return w.toString();
    }
}
