/*
 * Inherits all fields and getters unchanged; the subclass only gives the next-token answer a type
 * of its own.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

/** A further page of participations and marketplaces. */
public class ListMarketplaceParticipationsByNextTokenResult extends ListMarketplaceParticipationsResult {

	public ListMarketplaceParticipationsByNextTokenResult(String nextToken, ListParticipations listParticipations, ListMarketplaces listMarketplaces) {
		super(nextToken, listParticipations, listMarketplaces);
	}
}
