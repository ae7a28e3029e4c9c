package de.cyrilin.mwssales.Amazon.Client;

import java.io.Closeable;
import java.util.Collection;

import org.w3c.dom.Element;

/** Used to write calls to a writer or a request to a network stream. */
public interface MwsWriter extends Closeable {

    /**
     * Writes the content of an MwsObject under the given nesting using dot
     * separated naming.
     */
    public void write(String name, Object obj);

    /**
     * Writes the content of a MwsObject within the given dot separated naming
     * bounds, and adds each parameter individually.
     */

    public void write(String name, String subName, MwsObject object);

    /**
     * Writes a single value.
     */
    public void writeValue(Object value);

    /** Starts writing a nested call. Must be followed by an endObject invocation. */
    public void beginObject(String name);

    /**
     * Writes the any contents in the collection of elements into the call or
     * respose.
     */
    public void writeAny(Collection<Element> anys);

    /**
     * Writes an attribute to the current object (i.e. as if passed directly to
     * beginObject
     */
    public void writeAttribute(String name, Object value);

    /** Explicitly closes the current object off. */
    public void endObject(String name);

    /** Writes a list of values. */
    public void writeList(String name, Collection<?> col);

    /**
     * Writes a list of values and adds them individually, using "subName" for
     * each parameter.
     */
    public void writeList(String name, String subName, Collection<?> col);

    /** Closes this writer. */
    @Override
    public void close();

}
