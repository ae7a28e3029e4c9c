/*
 * Answers queries about money entries in an XML string that the reader keeps for its lifetime. One
 * namespace-aware pull parser serves every query, and each query calls setInput with a fresh
 * StringReader. Each query therefore scans from the start, and queries may come in any order, but
 * only one at a time on an instance. Matching is by element name, such as year_TAG or month_TAG,
 * and by attribute position: attribute 2 is compared with a currency argument and attribute 0 with
 * a country. Any Throwable is logged and turns into null, or into a shorter list from
 * getCurrencies.
 */
package de.cyrilin.mwssales.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoneyXMLReader
{
	private String xml = null;

	private XmlPullParserFactory factory = null;

	private XmlPullParser parser = null;

	public MoneyXMLReader(String xml)
	{

		this.xml = xml;

		try
		{

			// If creation fails, the error is only printed and parser stays null, so every later
			// query throws inside its try and ends in its catch.
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public String getDate()
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{

					if (parser.getName().equals("money"))
					{
						// Attribute 0 of the first "money" element, whatever TagType the other
						// queries use.
						return parser.getAttributeValue(0);
					}
				}
				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}
		return null;
		
	}

	/**
	 * Element names to pass as TagType.
	 */
	public final static String year_TAG = "year";
	public final static String month_TAG = "month";

	/**
	 * 
	 * @param Currency
	 *            Enter YOUR Currency (e.g "EUR")
	 */
	public int getCurrencyPosition(String Currency, String TagType)
	{
		// Reparses the XML through getCurrencies and returns the index in its de-duplicated list,
		// or -1 when absent; for attribute 2 values EUR, USD, EUR the list is [EUR, USD], so "usd"
		// gives 1 and "GBP" gives -1.
		int counter = 0;

		List<String> currencies = getCurrencies(TagType);
		for (String temp : currencies)
		{
			if (temp.equalsIgnoreCase(Currency))
			{
				return counter;
			}
			counter++;
		}

		return -1;
	}

	public List<String> getCurrencies(String TagType)
	{
		List<String> currencies = new ArrayList<String>();
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals(TagType))
					{
						// contains is case-sensitive, so EUR and eur would both be kept;
						// getCurrencyPosition compares ignoring case and returns the first of
						// them.
						if (!currencies.contains(parser.getAttributeValue(2)))
						{
							currencies.add(parser.getAttributeValue(2));
						}
					}
				}

				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}

		return currencies;
	}

	public String getAmount(String currency, String TagType)
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					// The first TagType element whose attribute 2 equals currency ignoring case
					// wins, and later elements with the same currency are never reached;
					// getArticle, getType and getCountry use the same match and return attributes
					// 4, 1 and 0.
					if (parser.getName().equals(TagType))
					{
						// Currency
						if (parser.getAttributeValue(2).equalsIgnoreCase(currency))
						{
							return parser.getAttributeValue(3);
						}
					}
				}
				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}
		return null;
	}

	public String getArticle(String currency, String TagType)
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{

				if (parser.getEventType() == XmlPullParser.START_TAG)
				{

					if (parser.getName().equals(TagType))
					{

						// Currency
						if (parser.getAttributeValue(2).equalsIgnoreCase(currency))
						{

							return parser.getAttributeValue(4);
						}

					}
				}

				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}

		return null;
	}

	public String getType(String currency, String TagType)
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals(TagType))
					{
						// Currency
						if (parser.getAttributeValue(2).equalsIgnoreCase(currency))
						{
							return parser.getAttributeValue(1);
						}
					}
				}
				parser.next();
			}
		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}
		return null;

	}

	public String getCountry(String currency, String TagType)
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals(TagType))
					{

						if (parser.getAttributeValue(2).equalsIgnoreCase(currency))
						{
							return parser.getAttributeValue(0);
						}

					}
				}
				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}
		return null;
	}

	public String getCurrency(String country, String TagType)
	{
		try
		{
			parser.setInput(new StringReader(xml));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals(TagType))
					{

						// The reverse of getCountry: attribute 0 is matched against country and
						// attribute 2 is returned.
						if (parser.getAttributeValue(0).equalsIgnoreCase(country))
						{
							return parser.getAttributeValue(2);
						}
					}
				}
				parser.next();
			}

		}
		catch (Throwable t)
		{
			Log.d("MoneyXMLReader", t.getMessage());
		}
		return null;
	}

}
