package de.cyrilin.mwssales.Amazon.Client;

import java.io.Closeable;
import java.util.List;

import org.w3c.dom.Element;

/** Used to read calls from a writer or a response from a network stream. */
public interface MwsReader extends Closeable {

    /**
     * Queries the content of an MWS call or response using dot separated xpath,
     * and returns the nested object.
     */
    public <T> T read(String name, Class<T> klass);

    /** Reads the contents of a given node as an attribute, possibly returning null. */
    public <T> T readAttribute(String name, Class<T> klass);

    /** Reads the contents of a given node. */
    public <T> T readValue(Class<T> klass);

    /** Reads the contents as a list of DOM elements. */
    public List<Element> readAny();

    /**
     * Queries the content of an MWS call or response using dot separated xpath,
     * and returns the nested list.
     */
    public <T> List<T> readList(String name, Class<T> itemClass);

    /**
     * Queries the content of an MWS call or response using dot separated xpath with the elements in 
     * the list having a diffrent name to the list (e.g list members have a diffrent element name), 
     * and returns the nested list.
     */
    public <T> List<T> readList(String name, String itemTagName, Class<T> itemClass);

    /** Closes this reader. */
    @Override
    public void close();

}
