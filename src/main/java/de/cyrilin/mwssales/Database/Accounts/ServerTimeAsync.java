/*
 * Background task that returns the time reported by the endpoint for the active account's
 * marketplace. It reads the active account, opening and closing the shared database around that
 * call, and looks up the endpoint URI from the marketplace id. It then sends a GET request and
 * extracts the timestamp attribute from the response XML. A missing account, a missing endpoint or
 * any exception gives null.
 */
package de.cyrilin.mwssales.Database.Accounts;

import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import de.cyrilin.mwssales.Amazon.Client.MwsEndpoints;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersConfig;
import de.cyrilin.mwssales.Common.XML.XMLHelper;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.net.URI;

public class ServerTimeAsync extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... params) {
		String out = null;
		URI endPoint = null;
		try {
			AccountsDataSource datasource = MWSSalesApplication
					.getSharedInstance().getAccountDatabaseSource();
			datasource.openDatabase();
			Account account = datasource.getActiveAccount();
			datasource.closeDatabase();
			if (account == null) {
				return out;
			}
			new MarketplaceWebServiceOrdersConfig();
			
			endPoint = MwsEndpoints.getEndpointFromMarketplace(account.getMarketplaceid());
			if (endPoint == null) {
				return out;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return out;
		}
		
		try {
			HttpGet httpget = new HttpGet(endPoint.toString());
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse getResponse = httpClient.execute(httpget);
			HttpEntity getResponseEntity = getResponse.getEntity();
	        // The whole response body is read into a String before parsing.
	        out = EntityUtils.toString(getResponseEntity);
	        // If the body is not well-formed XML, the XMLHelper constructor leaves vn null, so
	        // getServerTime throws NullPointerException, which this catch turns into null.
	        out = new ParsePingResponse(out).getServerTime();
		} catch (Exception e) {
			out = null;
		}
		return out;
	}
		
	private static class ParsePingResponse extends XMLHelper {
		public ParsePingResponse(String xml) {
			super(xml);
		}
	
		/**
		 * Navigation starts at the root element, which must be PingResponse. The cursor then moves
		 * to its first Timestamp child, and the normalized value of that child's timestamp
		 * attribute is returned. A NavException gives null.
		 */
		public String getServerTime() {
			String ret = null;
			try {
				if (vn.matchElement("PingResponse")) {
					// go inside child element
					if (vn.toElement(VTDNav.FIRST_CHILD,
							"Timestamp")) {
						int text = vn.getText();
						int attr = vn.getAttrVal("timestamp");
						if (attr != -1 || text != -1) {
							ret = vn.toNormalizedString(attr);
						}
					}
				}
			} catch (NavException e) {
				return null;
			}
			return ret;
		}
	}
}
