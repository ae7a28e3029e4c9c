/*
 * Serializes request objects into an XML string through the same writer calls that the query
 * writer uses. A start tag is left open after beginObject so writeAttribute can still add
 * attributes, and any later content, end tag or toString first closes it with '>'. writeAny copies
 * foreign DOM elements and declares on each top element every namespace prefix used beneath it.
 */
package de.cyrilin.mwssales.Amazon.Client;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Writes an MWS object as XML; toString() returns what was written. */
public class MwsXmlBuilder implements MwsWriter {

	private final StringBuilder sb = new StringBuilder();
	/**
	 * True while a start tag still lacks its '>'; attributes can only be added in this state.
	 */
	private boolean tagOpen;

	public MwsXmlBuilder() {
	}

	private static String escape(String s) {
		// Escapes '&' first so the entities added afterwards are not escaped twice; text and
		// attribute values use the same escaping.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void closeTag() {
		if (tagOpen) {
			sb.append('>');
			tagOpen = false;
		}
	}

	@Override
	public void write(String name, Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof MwsObject) {
			beginObject(name);
			((MwsObject) obj).writeFragmentTo(this);
			endObject(name);
		} else {
			closeTag();
			sb.append('<').append(name).append('>').append(escape(String.valueOf(obj))).append("</").append(name).append('>');
		}
	}

	@Override
	public void write(String name, String subName, MwsObject object) {
		// Wraps the object in an extra element, e.g. name "List" and subName "Item" give
		// <List><Item>...</Item></List>.
		if (object != null) {
			beginObject(name);
			write(subName, object);
			endObject(name);
		}
	}

	@Override
	public void writeValue(Object value) {
		if (value != null) {
			closeTag();
			sb.append(escape(String.valueOf(value)));
		}
	}

	@Override
	public void beginObject(String name) {
		closeTag();
		sb.append('<').append(name);
		tagOpen = true;
	}

	@Override
	public void writeAttribute(String name, Object value) {
		// Appends directly after the open tag without calling closeTag, so it must directly follow
		// beginObject; a null value writes nothing.
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
		}
	}

	@Override
	public void endObject(String name) {
		closeTag();
		sb.append("</").append(name).append('>');
	}

	@Override
	public void writeList(String name, Collection<?> col) {
		if (col != null) {
			// Repeats the element name for each item with no wrapper, e.g. writeList("a", [1, 2])
			// gives <a>1</a><a>2</a>; a null collection writes nothing.
			for (Object o : col) {
				write(name, o);
			}
		}
	}

	@Override
	public void writeList(String name, String subName, Collection<?> col) {
		if (col != null) {
			beginObject(name);
			writeList(subName, col);
			endObject(name);
		}
	}

	@Override
	public void writeAny(Collection<Element> anys) {
		if (anys == null) {
			return;
		}
		closeTag();
		for (Element e : anys) {
			// A fresh map for each element, so each copied element declares its own prefixes, in
			// first-use order.
			Map<String, String> ns = new LinkedHashMap<String, String>();
			collectNamespaces(e, ns);
			writeElement(e, ns);
		}
	}

	/** The prefixes used in the tree, so the written element declares them (e.g. ns2) itself. */
	private static void collectNamespaces(Node n, Map<String, String> ns) {
		// The reserved xml prefix needs no declaration, and the first URI seen for a prefix wins.
		if (n.getPrefix() != null && n.getNamespaceURI() != null && !"xml".equals(n.getPrefix())
				&& !ns.containsKey(n.getPrefix())) {
			ns.put(n.getPrefix(), n.getNamespaceURI());
		}
		if (n.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				// Namespace declaration attributes are skipped because the declarations are
				// written from the collected map instead.
				if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getName())) {
					collectNamespaces(a, ns);
				}
			}
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE) {
					collectNamespaces(c, ns);
				}
			}
		}
	}

	private void writeElement(Element e, Map<String, String> ns) {
		sb.append('<').append(e.getNodeName());
		if (ns != null) {
			for (Map.Entry<String, String> d : ns.entrySet()) {
				sb.append(" xmlns:").append(d.getKey()).append("=\"").append(escape(d.getValue())).append('"');
			}
		}
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getName())) {
				sb.append(' ').append(a.getName()).append("=\"").append(escape(a.getValue())).append('"');
			}
		}
		sb.append('>');
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				// Children get null, so declarations appear only on the top element; comments and
				// processing instructions are not copied.
				writeElement((Element) c, null);
			} else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(escape(c.getNodeValue()));
			}
		}
		sb.append("</").append(e.getNodeName()).append('>');
	}

	@Override
	public void close() {
	}

	@Override
	public String toString() {
		// Closes a pending start tag so the returned text is well-formed so far; later writes
		// continue after it.
		closeTag();
		return sb.toString();
	}
}
