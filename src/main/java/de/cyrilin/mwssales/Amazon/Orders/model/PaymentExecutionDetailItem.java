/*
 * One payment read from an answer, holding its amount and method, plus two numeric ids that
 * reading never touches.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** One payment of an order; ParentId links the stored items. */
public class PaymentExecutionDetailItem extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * id and parentId are set only through the setters and stay 0 until then, because
	 * readFragmentFrom fills only payment and paymentMethod.
	 */
	private long id;
	private long parentId;
	private Money payment;
	private String paymentMethod;

	public PaymentExecutionDetailItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long value) {
		parentId = value;
	}

	public Money getPayment() {
		return payment;
	}

	public void setPayment(Money value) {
		payment = value;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String value) {
		paymentMethod = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		payment = r.read("Payment", Money.class);
		paymentMethod = r.read("PaymentMethod", String.class);
	}
}
