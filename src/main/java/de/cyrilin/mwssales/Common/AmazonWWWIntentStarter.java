/*
 * Opens product pages in whatever app handles ACTION_VIEW. Each method opens the account database,
 * reads the active account's domain and closes the database before firing the intent, so the
 * database is closed before another activity takes over. When there is no active account or the
 * ASIN is null, no URL is built and nothing is launched.
 */
package de.cyrilin.mwssales.Common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

public class AmazonWWWIntentStarter {
	
	
	/**
	 * Shows the product on amazon
	 */
	public static void showProduct(Context activity, String asin)
	{
		
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
		Account account = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().getActiveAccount();
		String www = null;
		if(account != null && asin != null) 
		{
			www = "http://" + account.getDomainname() +"/dp/" +asin;
		}
		
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();
		
		if(www != null)
		{
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(www));
		    activity.startActivity(i);
		}
		
	}
	  	
	public static void showCreationProduct(Context activity, String asin)
	{
		
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
		Account account = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().getActiveAccount();
		String www = null;
		if(account != null && asin != null) 
		{
			www = "http://catalog-retail." + account.getDomainname().replace("www.", "") +"/abis/syh/DisplayCondition/ref=dp_sdp_sell?_encoding=UTF8&asin=" +asin;
		}
		
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();
		
		if(www != null)
		{
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(www));
		    activity.startActivity(i);
		}
	}
}
