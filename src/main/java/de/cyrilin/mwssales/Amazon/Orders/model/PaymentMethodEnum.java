/*
 * Maps each payment method to the string used on the wire.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

public enum PaymentMethodEnum {

	COD("COD"),
	CVS("CVS"),
	OTHER("Other");

	private final String value;

	PaymentMethodEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	public static PaymentMethodEnum fromValue(String v) {
		for (PaymentMethodEnum c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Unlike OrderStatusEnum.fromValue, an unknown or null value throws here instead of
		// returning null.
		throw new IllegalArgumentException(v);
	}
}
