/*
 * Holds a currency code and an amount, both as text, plus a local id that readFragmentFrom does
 * not assign.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** An amount with its currency. */
public class Money extends OrdersObject {

	private static final long serialVersionUID = 1L;

	private long id;
	private String currencyCode;
	/**
	 * Stored as the string that was read, so no parsing or rounding happens here.
	 */
	private String amount;

	public Money() {
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String value) {
		currencyCode = value;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String value) {
		amount = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		// Replaces both strings; id is kept.
		currencyCode = r.read("CurrencyCode", String.class);
		amount = r.read("Amount", String.class);
	}
}
