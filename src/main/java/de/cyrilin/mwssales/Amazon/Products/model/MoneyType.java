/*
 * An amount paired with its currency code, read and written as CurrencyCode and Amount; the price
 * types use it for landed, listing, shipping and regular prices.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

import java.math.BigDecimal;

/** An amount with its currency code. */
public class MoneyType extends AbstractMwsObject {

	private String currencyCode;
	/**
	 * BigDecimal keeps the decimal amount exact, which a double would not.
	 */
	private BigDecimal amount;

	public MoneyType() {
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		currencyCode = r.read("CurrencyCode", String.class);
		amount = r.read("Amount", BigDecimal.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("CurrencyCode", currencyCode);
		w.write("Amount", amount);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Money", this);
	}
}
