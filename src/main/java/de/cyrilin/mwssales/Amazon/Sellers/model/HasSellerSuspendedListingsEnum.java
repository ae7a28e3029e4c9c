/*
 * Maps the Yes and No text of the service to two constants.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

public enum HasSellerSuspendedListingsEnum {

	YES("Yes"),
	NO("No");

	private final String value;

	HasSellerSuspendedListingsEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/** Null for a missing or unknown value. */
	public static HasSellerSuspendedListingsEnum fromValue(String v) {
		for (HasSellerSuspendedListingsEnum c : values()) {
			// Matching is exact and case-sensitive, so "yes" yields null, and a null argument also
			// yields null.
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}
}
