/*
 * Resolves a country's registration URL through CountryXMLReader and either opens it with a VIEW
 * intent or returns it.
 */
package de.cyrilin.mwssales.Common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MWSRegistrationIntentStarter
{

	/**
	 * Just shows the Registration Webpage for Amazon
	 */
	public static void showRegistrationPage(Activity activity, String countryCode)
	{
		if (countryCode == null)
		{
			return;
		}

		String www = CountryXMLReader.getRegistrationLink(countryCode);
		// The resource lookup runs before the activity check; an unknown country or a null
		// activity ends the call silently.
		if (www == null || activity == null)
		{
			return;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(www));
		activity.startActivity(i);
	}

	public static String getRegistrationURL(String countryCode)
	{
		if (countryCode == null)
		{
			return null;
		}
		else
		{
			return CountryXMLReader.getRegistrationLink(countryCode);
		}
	}
}
