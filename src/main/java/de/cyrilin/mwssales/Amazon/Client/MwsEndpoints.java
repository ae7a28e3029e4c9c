/*
 * Maps each marketplace id to the base URI of the service it is sent to, filled once in the static
 * block; a lookup of an unknown id returns null instead of throwing.
 */
package de.cyrilin.mwssales.Amazon.Client;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** The MWS endpoint of each marketplace. */
public class MwsEndpoints {

	private static final Map<String, URI> ENDPOINTS = new HashMap<String, URI>();

	static {
		put("https://mws.amazonservices.com", "ATVPDKIKX0DER", "A2EUQ1WTGCTBG2", "A1AM78C64UM0Y8");
		put("https://mws-eu.amazonservices.com", "A1PA6795UKMFR9", "A1F83G8C2ARO7P", "A13V1IB3VIYZZH",
				"APJ6JRA9NG5V4", "A1RKKUPIHCS9HS");
		put("https://mws.amazonservices.in", "A21TJRUUN4KGV");
		put("https://mws.amazonservices.jp", "A1VC38T7YXB528");
		put("https://mws.amazonservices.com.cn", "AAHKV2X7AFYLW");
	}

	/**
	 * Several ids share one endpoint, and each id gets its own URI.create result; a repeated id
	 * would overwrite the earlier entry.
	 */
	private static void put(String url, String... marketplaceIds) {
		for (String id : marketplaceIds) {
			ENDPOINTS.put(id, URI.create(url));
		}
	}

	public static URI getEndpointFromMarketplace(String marketplaceId) {
		return ENDPOINTS.get(marketplaceId);
	}
}
