/*
 * Loads the list of content Containers for a type, a percentage value and the device language on a
 * background thread, from a local cache file or from a web service. doInBackground builds a
 * request path and hashes it into a cache file name and a preferences counter key, and mustLoad
 * decides whether the network is due. A network load base64-decodes the body into XML, checks it
 * as an error response first, and otherwise parses the containers and caches them in a SerialList.
 * Failures leave a message in errorMessage, which getErrorMessage returns once the task has
 * finished.
 */
package de.cyrilin.mwssales.Content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.Common.SecretObjectReadWrite;
import de.cyrilin.mwssales.Content.Model.Container;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceContentResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.Session.Session;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ContentLoader extends
		AsyncTask<String, Void, List<Container>> {
	private String errorMessage = null;
	private Boolean running = true;
	/**
	 * Number of cache reads allowed between two network loads; mustLoad resets the counter to this
	 * value on each load.
	 */
	private static final int CACHE_COUNTER = 20;
	private Context context;

	/**
	 * Contructor
	 * 
	 * @param context
	 */
	public ContentLoader(Context context) {
		this.context = context;
	}

	/**
	 * Get error message
	 * 
	 * @return String, error message or null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

	@Override
	protected List<Container> doInBackground(String... params) {
		// Exactly three parameters are read: type, percentage and force flag; fewer throw
		// ArrayIndexOutOfBoundsException.
		String type = params[0];
		String cpercent = params[1];
		String forceLoad = params[2];

		// Example: type "teaser" and percentage "50" on a device whose locale country is DE give
		// "/teaser/50/German".
		String endpoint_addon_path = "/" + type 
				+ "/" + cpercent 
				+ "/" + getDefaultLanguage();
		String code = HttpPhpHelper.md5(endpoint_addon_path);
		String code_count = HttpPhpHelper.md5("cc" + endpoint_addon_path);
		List<Container> result = null;

		SecretObjectReadWrite cacheFile = new SecretObjectReadWrite(
				Session.getCacheFilename(code));
		// mustLoad is evaluated first, so every call uses up a count, even when the load is forced
		// or no cache file exists.
		if (!mustLoad(code_count) && !forceLoad.equalsIgnoreCase("force")
				&& cacheFile.isFile()) {
			// A failed cache read leaves result null without setting errorMessage.
			try {
				SerialList cached = (SerialList) cacheFile.loadObject();
				result = cached.getList();
			} catch (Exception e) {
				Log.e("ContentLoader", "" + e.getMessage());
			}
		} else {
			DefaultHttpClient httpclient = CommonHTTPClient
					.getDefaultHTTPClient();
			HttpGet httpget = new HttpGet(
					"https://www.sales-backend.example/php/includes/webservices/v1/MobileSellerWebservices.php"
							+ endpoint_addon_path);
			try {
				HttpResponse response = httpclient.execute(httpget);
				// Store cookies if there's any
				CommonHTTPClient.setCookies();
				final int status_code = response.getStatusLine()
						.getStatusCode();
				if (status_code == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream ins = entity.getContent();
						// Convert to a string and base64 decode that
						byte[] decoded = Base64.decodeBase64((HttpPhpHelper.convertStreamToString(ins)).getBytes());
						
						// The decoded bytes become a String in the platform default charset.
						String xml = new String(decoded);
						MobileSellerServiceErrorResponse errorResponse = new MobileSellerServiceErrorResponse(xml);
						// Error responses are checked before content is parsed, so they are never
						// written to the cache.
						if (errorResponse.isErrorResponse()) {
							errorMessage = errorResponse.errorMessage();
						} else {
							MobileSellerServiceContentResponse contentResponse = new MobileSellerServiceContentResponse(xml);
							result = contentResponse.getContainers();
							// Cache only valid data
							SerialList cached = new SerialList(result);
							cacheFile.writeObject(cached);
						}
					}
				} else {
					// Example: a 404 status gives the message "HTTP: Invalid status code 404" and
					// a null result.
					errorMessage = "HTTP: Invalid status code " + status_code;
				}
			} catch (Exception e) {
				Log.e("ContentLoader", "" + e.getMessage());
				errorMessage = e.getMessage();
				result = null;
			} finally { 
				// This runs on success and on failure alike, so the connection is always released.
				httpget.releaseConnection();
			}
		}
		running = false;
		return result;
	}

	/**
	 * Return true if data must be loaded over internet, otherwise false so
	 * the cache may be used; counts down the remaining cache uses
	 * 
	 * @return Boolean
	 */
	private Boolean mustLoad(String code_count) {
		// Example with an absent key: the first call stores 20 and loads; the next 20 calls count
		// down from 20 to 0 and use the cache; the call after that sees 0 and loads again, so one
		// call in every 21 goes to the network.
		SharedPreferences settings = MWSSalesApplication.getSharedInstance()
				.getPreferences();
		SharedPreferences.Editor editor = settings.edit();

		int counter = settings.getInt(code_count, 0);
		if (counter <= 0) {
			editor.putInt(code_count, CACHE_COUNTER);
			editor.commit();
			return true;
		} else {
			counter--;
			editor.putInt(code_count, counter);
			editor.commit();
			return false;
		}
	}

	/**
	 * Get the default language (German or Englisch)
	 * 
	 * @return String Language
	 */
	private String getDefaultLanguage() {
		String language = "English";
		String countryShortcut = "EN";
		if (context != null) {
			if(context.getResources() != null) {
				countryShortcut = context.getResources().getConfiguration().locale.getCountry();
			}
		}
		// Only a locale country of DE, in any letter case, gives German; any other country,
		// including the "EN" default used without a context, gives English.
		if (countryShortcut.equalsIgnoreCase("DE")) {
			language = "German";
		} else {
			language = "English";
		}
		return language;
	}

	/*
	 * Inner Class for cache list object
	 */
	@SuppressWarnings("serial")
	private static class SerialList implements Serializable {
		/**
		 * Writing this wrapper to the cache file serializes the wrapped list, so its Containers
		 * must be Serializable too.
		 */
		private List<Container> list = new ArrayList<Container>();

		public SerialList(List<Container> list) {
			this.list = list;
		}

		public List<Container> getList() {
			return list;
		}

		public void setList(List<Container> list) {
			this.list = list;
		}
	}
}
