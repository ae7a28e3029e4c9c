/*
 * Looks up country data in the bundled countries XML resource. Each lookup opens its own parser in
 * try-with-resources, steps through pull events until END_DOCUMENT, and stops at the first
 * "country" element whose attribute 0 equals the argument ignoring case. It then returns one
 * attribute by position: 1 from getRegistrationLink, 2 from getSellerCentralLink, 3 from
 * getEndpointLink and 4 from getCurrency. The attribute order in the resource must therefore stay
 * fixed. Any Throwable is logged and turns into null.
 */
package de.cyrilin.mwssales.Common;

import android.content.res.XmlResourceParser;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CountryXMLReader
{

	/**
	 * Returns the index of the first entry equal to country ignoring case, else 0, so a miss looks
	 * the same as a hit on the first entry; for [DE, FR, UK], "fr" gives 1 and "US" gives 0.
	 */
	public static int getPosition(List<String> list, String country)
	{
		int counter = 0;
		for (String temp: list)
		{
			if(temp.equalsIgnoreCase(country))
			{
				return counter;
			}
			counter++;
			
		}
		
		return 0;
	}
	
	
	public static String getCurrency(String country)
	{
		try (XmlResourceParser xpp = MWSSalesApplication.getSharedInstance().getResources().getXml(R.xml.countries))
		{
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					// A null country never matches, because equalsIgnoreCase(null) is false, so
					// the loop runs to the end and null is returned.
					if(xpp.getName().equals("country") && xpp.getAttributeValue(0).equalsIgnoreCase(country))
					{
						return xpp.getAttributeValue(4);
					}
				}

				// next() must also run for events that do not match; otherwise the loop would spin
				// on the same event.
				xpp.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("CountryXMLReader", t.getMessage());
		}
		return null;

	}
	
	public static String getEndpointLink(String country)
	{
		try (XmlResourceParser xpp = MWSSalesApplication.getSharedInstance().getResources().getXml(R.xml.countries))
		{
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{

					if(xpp.getName().equals("country") && xpp.getAttributeValue(0).equalsIgnoreCase(country))
					{
						return xpp.getAttributeValue(3);
					}
				
					
				}

				xpp.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("CountryXMLReader", t.getMessage());
		}
		return null;

	}
	
	public static String getSellerCentralLink(String country)
	{
		try (XmlResourceParser xpp = MWSSalesApplication.getSharedInstance().getResources().getXml(R.xml.countries))
		{
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{

					if(xpp.getName().equals("country") && xpp.getAttributeValue(0).equalsIgnoreCase(country))
					{
						return xpp.getAttributeValue(2);
					}
				
					
				}

				xpp.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("CountryXMLReader", t.getMessage());
		}
		return null;

	}

	
	
	
	public static String getRegistrationLink(String country)
	{
		try (XmlResourceParser xpp = MWSSalesApplication.getSharedInstance().getResources().getXml(R.xml.countries))
		{
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{

					if(xpp.getName().equals("country") && xpp.getAttributeValue(0).equalsIgnoreCase(country))
					{
						return xpp.getAttributeValue(1);
					}
				
					
				}

				xpp.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("CountryXMLReader", t.getMessage());
		}
		return null;
	}

	
	public static List<String> getCountries()
	{
		
		List<String> countries = new ArrayList<String>();
		try (XmlResourceParser xpp = MWSSalesApplication.getSharedInstance().getResources().getXml(R.xml.countries))
		{
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					if(xpp.getName().equals("country"))
					{
						// Names come back in resource order, so getPosition applied to this list
						// gives positions in that order.
						countries.add(xpp.getAttributeValue(0));
					}
				}

				xpp.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("CountryXMLReader", t.getMessage());
		}

		// A failure partway through returns the names collected so far rather than null.
		return countries;
	}
}
