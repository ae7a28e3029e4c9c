package de.cyrilin.mwssales.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.Common.SecretObjectReadWrite;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.Session;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

/**
 * Background loader for the offers document: it calls the server only when forced, when no cached
 * file exists, or when the preference counter has run down; otherwise it returns the cached copy.
 * The result is null on any failure.
 */
public class LoadOffersAsync extends AsyncTask<Boolean, Integer, String>
{
	private ProgressDialog processDialog = null;
	private Context context = null;
	private Boolean running = true;
	private String errorMessage;
	
	// The number of how many times we only load from the
	// cache but don't call the server because of changes.
	private static final int CACHE_COUNTER = 20;
	
	public LoadOffersAsync(Context context)
	{
		this.context = context;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Activate progress dialog
		processDialog = new ProgressDialog(context);
		
		processDialog.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_offer_money_fetching));
		
		// We do not know how long this will take !!!
		processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Not cancelable via the back key
		processDialog.setCancelable(false);
		
		// The cancel button stops the running task
	    processDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
	    		MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel),
	    		new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// Cancelling sets the task's cancelled flag; the HTTP call already in progress is
	        	// not aborted here.
	        	cancel(true);
	            dialog.dismiss();
	        }
	    });
		processDialog.show();
	}
	
	@Override
	protected void onCancelled()
	{
		running = false;
	}
	
	@Override
	protected String doInBackground(Boolean... params)
	{
		HttpEntity entity;
		HttpResponse response;
		int statusCode;
		HttpPost httppost = null;
		String result = null;
		final String endpoint_addon_path = "/offers";
		Boolean forceLoad = params[0];
		// The cache file name and the counter preference key are both derived from the endpoint
		// path, so each endpoint keeps its own cache and counter.
		final String code = HttpPhpHelper.md5(endpoint_addon_path);
		final String code_count = HttpPhpHelper.md5("cc" + endpoint_addon_path);
		final SecretObjectReadWrite secretWriter = new SecretObjectReadWrite(Session.getCacheFilename(code));
		
		// mustLoad is evaluated first so the counter is updated on every run, even when forceLoad
		// or a missing cache file would force the load anyway.
		if(mustLoad(code_count) || forceLoad || ! secretWriter.isFile())
		{
			try
			{
				DefaultHttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
				
				httppost = new HttpPost
					(
						"https://www.webservice-host.example/php/includes/webservices/v1/Webservices.php" + endpoint_addon_path
					);
				
				// Call server method
				response = httpclient.execute(httppost);
				
				CommonHTTPClient.setCookies();
				
				statusCode = response.getStatusLine().getStatusCode();
				
				if(statusCode == 200)
				{
					// Wir gehen vom schlimmsten Fall aus und erwarten eine Fehlermeldung
					entity = response.getEntity();
					
					if(entity != null)
					{
						// The response body is Base64 text; it is decoded and then turned into a
						// String with the platform default charset.
						byte[] base64_decodedBytes = Base64.decodeBase64(HttpPhpHelper.convertStreamToString(entity.getContent()).getBytes());
						result = new String(base64_decodedBytes);
						
						MobileSellerServiceErrorResponse err = new MobileSellerServiceErrorResponse(result);
				
						// Only a non-error response is written to the cache, so an error reply
						// never replaces the last good copy.
						if(err.isErrorResponse())
						{
							// Es ist ein Fehler aufgetreten
							errorMessage = err.errorMessage();
							result = null;
						}
						else
						{
							// Erfolg...wir haben ein schönes XML-Objekt erhalten
							// jetzt schreiben wir das Objekt in den Cache.
							secretWriter.writeObject(new SerialString(result));
						}
					}
				}
				else
				{
					errorMessage = "HTTP: Invalid status code " + statusCode;
					result = null;
				}
			}
			catch(Exception e)
			{
				// ClientProtocolException and IOException
				Log.e("LoginActivity", "" + e.getMessage());
				errorMessage = e.getMessage();
				result = null;
			}
			finally
			{
				if(httppost != null)
					httppost.releaseConnection();
			}
		}
		else
		{
			// Aus dem Cache lesen
			try
			{
				// A missing or unreadable cache object leaves result null, and errorMessage stays
				// unset on this path; an unreadable file is dropped, so the next run loads from the
				// server.
				result = ((SerialString)secretWriter.loadObject()).getXml();
			}
			catch(Exception f)
			{
				Log.e("ContentLoader", "" + f.getMessage());
				secretWriter.delete();
			}
		}

		// The dialog is dismissed here on the background thread, whether the call succeeded or
		// not.
		if(processDialog != null)
			processDialog.dismiss();
		
		running = false;
		
		return result;
	}
	
	/**
	 * Side effect on every call: it decrements or resets the stored counter, so calling it also
	 * consumes one cache read. At zero it resets to CACHE_COUNTER (20) and returns true, so after
	 * one server load the next 20 runs read from the cache and the 21st loads again.
	 */
	private Boolean mustLoad(final String code_count)
	{
		SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		int counter = 0;
		
		counter  = settings.getInt(code_count, 0);
		
		if(counter <= 0)
		{
			editor.putInt(code_count, CACHE_COUNTER);
			editor.commit();
			return true;
		}
		else
		{
			// Zähler verringern, solange noch aus dem Cache geladen werden darf
			editor.putInt(code_count, --counter);
			editor.commit();
			return false;
		}
	}
	
	// Hilfsklasse, die einen XML-String
	// serialisierbar macht
	private static class SerialString implements Serializable
	{
		private String xml = null;

		public SerialString(String xml)
		{
			this.xml = xml;
		}
		
		public String getXml()
		{
			return xml;
		}
		
		public void setXml(String xml)
		{
			this.xml = xml;
		}
	}
}
