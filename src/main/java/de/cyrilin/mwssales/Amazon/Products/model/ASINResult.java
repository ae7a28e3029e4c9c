/*
 * Base for one per-ASIN result: the ASIN and status come from attributes and the product from a
 * child element. The subclass supplies the operation name that writeTo uses.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** One {@code <operationResult ASIN=".." status="..">} element of an answer, with its product. */
abstract class ASINResult extends AbstractMwsObject {

	private final String operation;
	private String asin;
	/**
	 * Package-private, so classes in this package can read and set it directly.
	 */
	String status;
	private Product product;

	ASINResult(String operation) {
		this.operation = operation;
	}

	public Product getProduct() {
		return product;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		asin = r.readAttribute("ASIN", String.class);
		status = r.readAttribute("status", String.class);
		product = r.read("Product", Product.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeAttribute("ASIN", asin);
		w.writeAttribute("status", status);
		w.write("Product", product);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write(operation + "Result", this);
	}
}
