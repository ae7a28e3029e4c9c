/*
 * Holds the PaymentExecutionDetailItem elements of an order. Reading replaces the list with what
 * readList returns, and the setter can replace it too.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import java.util.ArrayList;
import java.util.List;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** The payments of an order. */
public class PaymentExecutionDetailItemList extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private List<PaymentExecutionDetailItem> paymentExecutionDetailItem = new ArrayList<PaymentExecutionDetailItem>();

	public List<PaymentExecutionDetailItem> getPaymentExecutionDetailItem() {
		return paymentExecutionDetailItem;
	}

	/**
	 * There is no null check, so after setting null the getter returns null rather than an empty
	 * list.
	 */
	public void setPaymentExecutionDetailItem(List<PaymentExecutionDetailItem> value) {
		paymentExecutionDetailItem = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		paymentExecutionDetailItem = r.readList("PaymentExecutionDetailItem", PaymentExecutionDetailItem.class);
	}
}
