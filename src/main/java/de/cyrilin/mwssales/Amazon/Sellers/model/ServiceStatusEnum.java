/*
 * Service health levels, each paired with its text form; fromValue maps a text back to its
 * constant.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

public enum ServiceStatusEnum {

	GREEN("GREEN"),
	GREEN_I("GREEN_I"),
	YELLOW("YELLOW"),
	RED("RED");

	private final String value;

	ServiceStatusEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/** Null for a missing or unknown value. */
	public static ServiceStatusEnum fromValue(String v) {
		for (ServiceStatusEnum c : values()) {
			// The comparison is exact and case-sensitive; a null v matches no constant, since
			// equals is called on the constant's value and not on v.
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}
}
