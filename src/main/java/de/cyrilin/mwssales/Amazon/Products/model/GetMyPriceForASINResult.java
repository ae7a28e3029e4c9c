package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** One {@code <GetMyPriceForASINResult ASIN=".." status="..">} element of the answer, with its product. */
public class GetMyPriceForASINResult extends AbstractMwsObject {

	private String asin;
	private String status;
	private Product product;

	public GetMyPriceForASINResult() {
	}

	public String getStatus() {
		return status;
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
		w.write("GetMyPriceForASINResult", this);
	}
}
