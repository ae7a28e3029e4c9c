/*
 * Gathers report types. The list starts empty rather than null, and withType appends its arguments
 * in order, keeps duplicates and returns this for chaining.
 */
package de.cyrilin.mwssales.Amazon.Reports.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of report types, sent as ReportTypeList.Type.1..n. */
public class TypeList {

	private List<String> type = new ArrayList<String>();

	public TypeList() {
	}

	public TypeList withType(String... values) {
		type.addAll(Arrays.asList(values));
		return this;
	}

	public List<String> getType() {
		return type;
	}
}
