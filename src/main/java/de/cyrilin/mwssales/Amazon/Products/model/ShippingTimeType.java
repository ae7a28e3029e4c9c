package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** The shipping time range of an offer; Max is a text such as "0-2 days". */
public class ShippingTimeType extends AbstractMwsObject {

	private String max;

	public ShippingTimeType() {
	}

	public String getMax() {
		return max;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		max = r.read("Max", String.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("Max", max);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("ShippingTime", this);
	}
}
