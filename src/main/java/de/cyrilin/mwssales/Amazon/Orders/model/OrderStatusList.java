/*
 * Collects statuses for a request and writes them as one list. withStatus appends in call order,
 * keeps duplicates and returns this, so calls can be chained before the request is sent.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** Written as Status.1..n under the parameter that holds it. */
public class OrderStatusList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private final List<OrderStatusEnum> status = new ArrayList<OrderStatusEnum>();

	public OrderStatusList withStatus(OrderStatusEnum... values) {
		status.addAll(Arrays.asList(values));
		return this;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("Status", status);
	}
}
