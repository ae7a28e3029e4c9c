package de.cyrilin.mwssales.Amazon.Sellers.model;

/** A further page of participations and marketplaces. */
public class ListMarketplaceParticipationsByNextTokenResult {

	private final String nextToken;
	private final ListParticipations listParticipations;
	private final ListMarketplaces listMarketplaces;

	public ListMarketplaceParticipationsByNextTokenResult(String nextToken, ListParticipations listParticipations, ListMarketplaces listMarketplaces) {
		this.nextToken = nextToken;
		this.listParticipations = listParticipations;
		this.listMarketplaces = listMarketplaces;
	}

	public String getNextToken() {
		return nextToken;
	}

	public ListParticipations getListParticipations() {
		return listParticipations;
	}

	public ListMarketplaces getListMarketplaces() {
		return listMarketplaces;
	}
}
