/*
 * Base for answers that carry one result per ASIN. The operation name given by the subclass forms
 * both the result element name, e.g. GetCompetitivePricingForASINResult, and the response element
 * name.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.util.ArrayList;
import java.util.List;

/** The answer to a call on a list of ASINs: one {@code <operationResult>} per requested ASIN. */
abstract class ASINResponse<R extends ASINResult> extends ProductsResponse {

	private final String operation;
	private final Class<R> resultClass;
	private List<R> results;

	ASINResponse(String operation, Class<R> resultClass) {
		this.operation = operation;
		this.resultClass = resultClass;
	}

	/**
	 * Never returns null: while the field is null it creates and stores an empty list, which later
	 * calls then reuse.
	 */
	List<R> results() {
		if (results == null) {
			results = new ArrayList<R>();
		}
		return results;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		results = r.readList(operation + "Result", resultClass);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList(operation + "Result", results);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write(operation + "Response", this);
	}
}
