/*
 * Turns a seller XML response into model objects. Each getter selects an XPath on the inherited
 * navigator ap, walks every match, builds one object per match from the values getFirstChild
 * returns for fixed child names, and resets the XPath afterwards. All three getters share ap, and
 * the reset runs on success and on failure alike, so the getters can be called in any order on the
 * same instance. Failure yields null rather than a partial result, so callers must tell null
 * (parse error) apart from an empty list (no matching nodes).
 */
package de.cyrilin.mwssales.Amazon.Sellers.xml;

import de.cyrilin.mwssales.Amazon.Sellers.model.Error;
import de.cyrilin.mwssales.Amazon.Sellers.model.HasSellerSuspendedListingsEnum;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListMarketplaces;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListParticipations;
import de.cyrilin.mwssales.Amazon.Sellers.model.Marketplace;
import de.cyrilin.mwssales.Amazon.Sellers.model.Participation;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.XML.XMLHelper;

import java.util.ArrayList;
import java.util.List;

public class SellerXMLTools extends XMLHelper
{
	public SellerXMLTools(String xmlStr) {
		super(xmlStr);
	}

	public ListParticipations getListParticipations()
	{
		// Initialize list to be returned
		ListParticipations listOfParticipations = new ListParticipations();

		// Initialize XPath Expression
		String xPath = "//ListParticipations/Participation";

		try
		{
			// The selection must be set before evalXPath is called; the getFirstChild calls inside
			// the loop run once per match.
			ap.selectXPath(xPath);

			// Loop over every matching "Participation" node
			while (ap.evalXPath() != -1)
			{
				String MarketplaceId = this.getFirstChild("MarketplaceId");
				String SellerId = this.getFirstChild("SellerId");
				String HasSellerSuspendedListings = this.getFirstChild("HasSellerSuspendedListings");

				// Any exception here, including one thrown by fromValue, jumps to the catch and
				// discards the participations already added.
				Participation participation = new Participation(MarketplaceId, SellerId, HasSellerSuspendedListingsEnum.fromValue(HasSellerSuspendedListings));
				listOfParticipations.withParticipation(participation);
			}

			// Without this reset, the next getter called on this instance would start from a stale
			// selection.
			ap.resetXPath();
		}
		catch (Exception e)
		{
			Log.d("SellerXMLTools", "exception occurred: " + e.getMessage());
			ap.resetXPath();
			// Null, not the partly filled list, tells the caller that parsing failed.
			listOfParticipations = null;
		}

		return listOfParticipations;
	}

	public ListMarketplaces getListMarketplaces()
	{
		// Initialize list to be returned
		ListMarketplaces listOfMarketplaces = new ListMarketplaces();

		// Initialize XPath Expression
		String xPath = "//ListMarketplaces/Marketplace";

		try
		{
			ap.selectXPath(xPath);

			// Loop over every matching "Marketplace" node
			while (ap.evalXPath() != -1)
			{
				String MarketplaceId = this.getFirstChild("MarketplaceId");
				String Name = this.getFirstChild("Name");
				String DefaultLanguageCode = this.getFirstChild("DefaultLanguageCode");
				String DefaultCountryCode = this.getFirstChild("DefaultCountryCode");
				String DefaultCurrencyCode = this.getFirstChild("DefaultCurrencyCode");
				String DomainName = this.getFirstChild("DomainName");

				Marketplace marketplace = new Marketplace(MarketplaceId, Name, DefaultLanguageCode, DefaultCountryCode, DefaultCurrencyCode, DomainName);
				listOfMarketplaces.withMarketplace(marketplace);
			}

			ap.resetXPath();
		}
		catch (Exception e)
		{
			Log.d("SellerXMLTools", "exception occurred: " + e.getMessage());
			ap.resetXPath();
			listOfMarketplaces = null;
		}
		return listOfMarketplaces;
	}

	public List<Error> getErrorList() 
	{
		// Initialize list to be returned
		List<Error> errorList = new ArrayList<Error>();

		// Initialize XPath Expression
		String xPath = "//ErrorResponse/Error";

		try
		{
			ap.selectXPath(xPath);

			// Loop over every matching "Error" node
			while (ap.evalXPath() != -1)
			{
				String Type = this.getFirstChild("Type");
				String Code = this.getFirstChild("Code");
				String Message = this.getFirstChild("Message");

				// The fourth constructor value is never filled from this response and is always
				// passed as null.
				Error error = new Error(Type, Code, Message, null);
				errorList.add(error);
			}

			ap.resetXPath();
		}
		catch (Exception e)
		{
			Log.d("SellerXMLTools", "exception occurred: " + e.getMessage());
			ap.resetXPath();
			errorList = null;
		}

		return errorList;
	}
}
