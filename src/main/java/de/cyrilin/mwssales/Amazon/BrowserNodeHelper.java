/*
 * Loads a key-to-value table from an XML resource chosen by the active account's marketplace and
 * answers lookups in both directions. getMap parses the resource on first use through
 * getHashMapResource, which finds the resource via getMarketplaceIdentifer and getRessourceID, and
 * caches the table in map. checkCategoryId turns a numeric id found among the values back into its
 * key.
 */
package de.cyrilin.mwssales.Amazon;

import android.content.Context;
import android.content.res.XmlResourceParser;

import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrowserNodeHelper
{
	/**
	 * Stays null until a parse succeeds, so a failed or account-less parse is retried on the next
	 * getMap call. Once set it is never reloaded, even if the active account changes.
	 */
	private Map<String, String> map = null;
	private Context context = MWSSalesApplication.getSharedInstance().getApplicationContext();

    public Collection<String> getValues()
	{
		return getMap().values();
	}

	public Collection<String> getKeys()
	{
		return getMap().keySet();
	}

	public String getValue( String key )
	{
		return getMap().get( key );
	}

	public Map<String, String> getMap()
	{
		if ( map == null )
			map = getHashMapResource();
		return map;
	}

    /**
     * Non-numeric input comes back unchanged. Numeric input is normalised through int before the
     * reverse lookup, so "0123" is searched as "123". A number that is not a value in the map
     * gives null.
     */
    public String checkCategoryId( String categoryId )
    {
        if (categoryId == null)
            return null;

        int catID;
        try
        {
            catID = Integer.parseInt( categoryId );
        }
        catch ( Exception e )
        {
            return categoryId;
        }
        // Without a map (no active account) the id is unknown here too.
        Map<String, String> nodes = getMap();
        return nodes == null ? null : getKeyByValue(nodes, String.valueOf( catID ) );
    }

	/**
	 * Linear scan that returns the first matching key. With a linked map that is the first entry
	 * in document order. With a plain HashMap, which of several equal values wins is unspecified.
	 */
	@SuppressWarnings( "unchecked" )
	private <T, E> T getKeyByValue( Map<T, E> map, E value )
	{
		for ( Map.Entry<T, E> entry : map.entrySet() )
		{
			if ( value.equals( entry.getValue() ) )
			{
				return entry.getKey();
			}
		}
		return null;
	}

	private String getMarketplaceIdentifer()
	{
		String id = null;
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
		Account account = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().getActiveAccount();
		if ( account != null )
		{
			// A marketplace id of "ABC" yields the resource name "browser_node_abc". The database
			// is opened for this read only and closed again below.
			id = "browser_node_" + account.getMarketplaceid().toLowerCase();
		}
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();
		return id;
	}

	private int getRessourceID()
	{
		return context.getResources().getIdentifier( getMarketplaceIdentifer(), "xml", context.getPackageName() );
	}

	private Map<String, String> getHashMapResource()
	{
		Map<String, String> hashMap = null;
		XmlResourceParser parser = null;

		try
		{
			// Without an active account the resource id is 0 and getXml throws; that gives null
			// like a parse error.
			parser = context.getResources().getXml( getRessourceID() );
			int eventType;
			eventType = parser.getEventType();
			String name = null;
			String key = null;
			String value = null;

			// Iterate over the XML document
			while ( eventType != XmlPullParser.END_DOCUMENT )
			{
				if ( eventType != XmlPullParser.START_DOCUMENT )
				{
					if ( eventType == XmlPullParser.START_TAG )
					{
						name = parser.getName();

						if ( name.equals( "map" ) )
						{
							// linked="true" keeps entries in document order, which also decides
							// which key getKeyByValue finds first.
							Boolean linked = parser.getAttributeBooleanValue( null, "linked", false );
							if ( linked )
								hashMap = new LinkedHashMap<String, String>();
							else
								hashMap = new HashMap<String, String>();
						}
						else if ( name.equals( "entry" ) )
						{
							key = parser.getAttributeValue( null, "key" );
							// A single entry without a key attribute discards the whole table.
							if ( key == null )
							{
								parser.close();
								return null;
							}
						}
					}
					else if ( eventType == XmlPullParser.END_TAG )
					{
						name = parser.getName();
						// Fill Map
						if ( name.equals( "entry" ) )
						{
							// An entry with no text stores null, and a repeated key replaces the
							// earlier value. Clearing key here makes any text outside an entry
							// ignored.
							hashMap.put( key, value );
							key = null;
							value = null;
						}
					}
					else if ( eventType == XmlPullParser.TEXT )
					{
						if ( key != null )
							value = parser.getText();
					}
				}

				eventType = parser.next();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();

			return null;
		}
		finally
		{
			if ( parser != null )
				parser.close();
		}

		return hashMap;
	}
}
