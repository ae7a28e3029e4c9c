/*
 * Collects fulfillment channels for a ListOrders filter and writes them as one list parameter.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** Written as Channel.1..n under the parameter that holds it. */
public class FulfillmentChannelList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private final List<FulfillmentChannelEnum> channel = new ArrayList<FulfillmentChannelEnum>();

	/**
	 * Appends in call order and keeps duplicates; chained calls extend the same list, and nothing
	 * removes entries.
	 */
	public FulfillmentChannelList withChannel(FulfillmentChannelEnum... values) {
		channel.addAll(Arrays.asList(values));
		return this;
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.writeList("Channel", channel);
	}
}
