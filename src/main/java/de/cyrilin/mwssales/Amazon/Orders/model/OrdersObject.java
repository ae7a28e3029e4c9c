/*
 * Base of the Orders model. writeTo wraps writeFragmentTo in an object named after the runtime
 * class, e.g. OrderStatusList, and the empty fragment hooks let each subclass override only the
 * direction it needs.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.io.Serializable;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** Base of the Orders model: requests write their parameters, the rest reads its elements. */
abstract class OrdersObject extends AbstractMwsObject implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public void writeTo(MwsWriter w) {
		w.beginObject(getClass().getSimpleName());
		writeFragmentTo(w);
		w.endObject(getClass().getSimpleName());
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
	}

	/**
	 * Unboxes with null counted as 0, e.g. toInt(null) is 0 and toInt(7) is 7.
	 */
	static int toInt(Integer value) {
		return value == null ? 0 : value;
	}

	/**
	 * Returns fallback only when value is null; otherwise returns value itself.
	 */
	static <T> T orNew(T value, T fallback) {
		return value == null ? fallback : value;
	}
}
