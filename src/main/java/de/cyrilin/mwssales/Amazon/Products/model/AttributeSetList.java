package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import org.w3c.dom.Element;

import java.util.List;

/**
 * The AttributeSets of a product, kept as the raw elements (e.g. ns2:ItemAttributes). toXML() gives
 * them under one AttributeSets root with their namespace declarations, as ProductXMLHelper reads them.
 */
public class AttributeSetList extends AbstractMwsObject {

	private List<Element> any;

	public AttributeSetList() {
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		any = r.readAny();
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeAny(any);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("AttributeSets", this);
	}
}
