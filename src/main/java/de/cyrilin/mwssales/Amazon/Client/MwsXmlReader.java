/*
 * Reads response values from a DOM element by dotted paths of local names, so namespace prefixes
 * do not matter. Each path step takes the first matching child element, and a missing step yields
 * a null value or a reader over nothing instead of an error. Leaf text is converted to the
 * requested type, while MwsObject types are instantiated and fill themselves through a nested
 * reader.
 */
package de.cyrilin.mwssales.Amazon.Client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

/** Reads an MWS response from a DOM element (names are matched on the local name). */
public class MwsXmlReader implements MwsReader {

	private final Element element;

	public MwsXmlReader(Element element) {
		this.element = element;
	}

	private static String name(Node n) {
		// Falls back to the node name for DOM built without namespace awareness, where
		// getLocalName is null.
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/**
	 * Direct child elements only; a null name matches every element, and a null parent gives an
	 * empty list.
	 */
	private static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		if (e != null) {
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(name(n)))) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/**
	 * E.g. "A.B" returns the first B under the first A; if that A has no B, the result is null
	 * even when a later A has one.
	 */
	private Element find(String path) {
		Element e = element;
		for (String part : path.split("\\.")) {
			List<Element> l = children(e, part);
			if (l.isEmpty()) {
				return null;
			}
			e = l.get(0);
		}
		return e;
	}

	/** A reader over the first child element of that name (over nothing if there is none). */
	public MwsXmlReader child(String name) {
		return new MwsXmlReader(find(name));
	}

	@SuppressWarnings("unchecked")
	private static <T> T convert(Element e, Class<T> k) {
		if (e == null) {
			return null;
		}
		// Needs a public no-argument constructor; any failure there or while reading the fragment
		// is wrapped in MwsException.
		if (MwsObject.class.isAssignableFrom(k)) {
			try {
				T o = k.newInstance();
				((MwsObject) o).readFragmentFrom(new MwsXmlReader(e));
				return o;
			} catch (Exception ex) {
				throw new MwsException(ex);
			}
		}
		// getTextContent joins the text of all descendants, not only the element's own text.
		return (T) convert(e.getTextContent(), k);
	}

	private static Object convert(String s, Class<?> k) {
		if (s == null || k == String.class) {
			return s;
		}
		// Text is trimmed before numbers, booleans, decimals, dates and enums are parsed, but
		// String values are returned untrimmed.
		s = s.trim();
		try {
			if (k == Integer.class || k == int.class) {
				return Integer.valueOf(s);
			} else if (k == Long.class || k == long.class) {
				return Long.valueOf(s);
			} else if (k == Double.class || k == double.class) {
				return Double.valueOf(s);
			} else if (k == Float.class || k == float.class) {
				return Float.valueOf(s);
			} else if (k == Boolean.class || k == boolean.class) {
				// Boolean.valueOf gives true only for "true" in any case; any other text reads as
				// false.
				return Boolean.valueOf(s);
			} else if (k == BigDecimal.class) {
				return new BigDecimal(s);
			} else if (k == XMLGregorianCalendar.class) {
				return MwsUtl.getDTF().newXMLGregorianCalendar(s);
			} else if (k.isEnum()) {
				// Enums are read through their static fromValue(String).
				return k.getMethod("fromValue", String.class).invoke(null, s);
			}
		} catch (java.lang.reflect.InvocationTargetException ex) {
			// fromValue refused the value: it reads as unset
			return null;
		} catch (Exception ex) {
			// E.g. "12a" read as Integer throws NumberFormatException, which is rethrown as
			// MwsException.
			throw new MwsException(ex);
		}
		// Reached for any target type not handled above.
		throw new IllegalArgumentException("Cannot read " + k);
	}

	@Override
	public <T> T read(String name, Class<T> klass) {
		return convert(find(name), klass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T readAttribute(String name, Class<T> klass) {
		// Attributes are looked up by exact name on this element only.
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		return (T) convert(element.getAttribute(name), klass);
	}

	@Override
	public <T> T readValue(Class<T> klass) {
		return convert(element, klass);
	}

	@Override
	public List<Element> readAny() {
		return children(element, null);
	}

	@Override
	public <T> List<T> readList(String name, Class<T> itemClass) {
		List<T> list = new ArrayList<T>();
		// The last segment names the repeated items and the rest the parent path, e.g. "A.B.Item"
		// lists every Item under the first A.B; a missing parent gives an empty list.
		int dot = name.lastIndexOf('.');
		Element parent = dot < 0 ? element : find(name.substring(0, dot));
		for (Element e : children(parent, name.substring(dot + 1))) {
			list.add(convert(e, itemClass));
		}
		return list;
	}

	@Override
	public <T> List<T> readList(String name, String itemTagName, Class<T> itemClass) {
		// Items are looked up under the first child of that name, e.g. ("List", "Item") lists
		// every Item in List.
		return child(name).readList(itemTagName, itemClass);
	}

	@Override
	public void close() {
	}
}
