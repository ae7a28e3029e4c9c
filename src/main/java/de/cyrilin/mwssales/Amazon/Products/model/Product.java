/*
 * Catalogue product as returned by the Products calls: it gathers identifiers, attribute sets,
 * competitive pricing, sales ranks, lowest offers and own offers, each a nested type that reads
 * and writes its own children. readFragmentFrom fills all six fields from child elements of the
 * same names, and writeFragmentTo emits them back in that order. Callers test the isSet methods
 * before using a part the answer may not carry.
 */
package de.cyrilin.mwssales.Amazon.Products.model;

import de.cyrilin.mwssales.Amazon.Client.AbstractMwsObject;
import de.cyrilin.mwssales.Amazon.Client.MwsReader;
import de.cyrilin.mwssales.Amazon.Client.MwsWriter;

/** A product of the catalogue with the parts the answer carries; AttributeSets keeps the raw XML. */
public class Product extends AbstractMwsObject {

	private IdentifierType identifiers;
	private AttributeSetList attributeSets;
	private CompetitivePricingType competitivePricing;
	private SalesRankList salesRankings;
	private LowestOfferListingList lowestOfferListings;
	private OffersList offers;

	public Product() {
	}

	public IdentifierType getIdentifiers() {
		return identifiers;
	}

	/**
	 * True once a non-null value is held; attributeSets and offers have no such check, so their
	 * getters may return null.
	 */
	public boolean isSetIdentifiers() {
		return identifiers != null;
	}

	public AttributeSetList getAttributeSets() {
		return attributeSets;
	}

	public CompetitivePricingType getCompetitivePricing() {
		return competitivePricing;
	}

	public boolean isSetCompetitivePricing() {
		return competitivePricing != null;
	}

	public SalesRankList getSalesRankings() {
		return salesRankings;
	}

	public boolean isSetSalesRankings() {
		return salesRankings != null;
	}

	public LowestOfferListingList getLowestOfferListings() {
		return lowestOfferListings;
	}

	public boolean isSetLowestOfferListings() {
		return lowestOfferListings != null;
	}

	public OffersList getOffers() {
		return offers;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		identifiers = r.read("Identifiers", IdentifierType.class);
		attributeSets = r.read("AttributeSets", AttributeSetList.class);
		competitivePricing = r.read("CompetitivePricing", CompetitivePricingType.class);
		salesRankings = r.read("SalesRankings", SalesRankList.class);
		lowestOfferListings = r.read("LowestOfferListings", LowestOfferListingList.class);
		offers = r.read("Offers", OffersList.class);
	}

	@Override
	public void writeFragmentTo(MwsWriter w) {
		w.write("Identifiers", identifiers);
		w.write("AttributeSets", attributeSets);
		w.write("CompetitivePricing", competitivePricing);
		w.write("SalesRankings", salesRankings);
		w.write("LowestOfferListings", lowestOfferListings);
		w.write("Offers", offers);
	}

	@Override
	public void writeTo(MwsWriter w) {
		w.write("Product", this);
	}
}
