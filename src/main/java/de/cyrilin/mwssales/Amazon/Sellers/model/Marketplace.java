/*
 * Immutable value holder for one marketplace's identity and defaults: the constructor sets all six
 * values once, and the getters only read them afterwards, so a changed marketplace means a new
 * instance.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

/** A marketplace of the seller. */
public class Marketplace {

	private final String marketplaceId;
	private final String name;
	private final String defaultLanguageCode;
	private final String defaultCountryCode;
	private final String defaultCurrencyCode;
	private final String domainName;

	/**
	 * Stores each argument as passed, in parameter order; nothing is checked, so a null argument
	 * is kept and later returned by its getter.
	 */
	public Marketplace(String marketplaceId, String name, String defaultLanguageCode, String defaultCountryCode, String defaultCurrencyCode, String domainName) {
		this.marketplaceId = marketplaceId;
		this.name = name;
		this.defaultLanguageCode = defaultLanguageCode;
		this.defaultCountryCode = defaultCountryCode;
		this.defaultCurrencyCode = defaultCurrencyCode;
		this.domainName = domainName;
	}

	public String getMarketplaceId() {
		return marketplaceId;
	}

	public String getName() {
		return name;
	}

	public String getDefaultLanguageCode() {
		return defaultLanguageCode;
	}

	public String getDefaultCountryCode() {
		return defaultCountryCode;
	}

	public String getDefaultCurrencyCode() {
		return defaultCurrencyCode;
	}

	public String getDomainName() {
		return domainName;
	}
}
