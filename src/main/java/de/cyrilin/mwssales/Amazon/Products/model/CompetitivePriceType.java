/*
 * One competitive price: the condition is an attribute of the element and the price a child
 * element, read and written in that order. There are no setters, so both fields come only from
 * reading.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** A competitive price for one condition (the condition attribute). */
public class CompetitivePriceType extends AbstractMwsObject {

	private String condition;
	private PriceType price;

	public CompetitivePriceType() {
	}

	public String getCondition() {
		return condition;
	}

	public PriceType getPrice() {
		return price;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		condition = r.readAttribute("condition", String.class);
		price = r.read("Price", PriceType.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeAttribute("condition", condition);
		w.write("Price", price);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("CompetitivePrice", this);
	}
}
