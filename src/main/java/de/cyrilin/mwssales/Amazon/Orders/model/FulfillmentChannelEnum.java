package de.cyrilin.mwssales.Amazon.Orders.model;

public enum FulfillmentChannelEnum {

	AFN("AFN"),
	MFN("MFN");

	private final String value;

	FulfillmentChannelEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	/** The channel of a wire value, null for a value this app does not know. */
	public static FulfillmentChannelEnum fromValue(String v) {
		for (FulfillmentChannelEnum c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}
}
