/*
 * Registers a payment with the web service in the background while a progress dialog that cannot
 * be cancelled is shown. The payment's fields are sent as form parameters. The Base64 reply is
 * decoded and checked for an error response. Only on success does it apply cookies, read the
 * payment result, store the expiry date in the application session and write that session out.
 * Callers read the returned flag, then errorMessage or state for details.
 */
package de.cyrilin.mwssales.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServicePaymentResponse;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.Payment;
import de.cyrilin.mwssales.Session.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

// Registriert eine Zahlungstransaktion beim Server
public class SendPaymentTransaction extends AsyncTask<Payment, Void, Boolean>
{
	private ProgressDialog processDialog = null;
	private Context context = null;
	/**
	 * Stays true until doInBackground finishes or the task is cancelled, so outside code can poll
	 * for completion.
	 */
	public Boolean running = true;
	/**
	 * Stays null unless the server reports an error, the status code is not 200 or an exception is
	 * thrown; the returned false alone does not say which.
	 */
	public String errorMessage = null;
	/**
	 * Set only on a successful, non-error response, from the state reported by the server.
	 */
	public String state = null;
	
	public SendPaymentTransaction(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Activate progress dialog
		processDialog = new ProgressDialog(context);
		
		processDialog.setTitle(context.getString(R.string.dialog_payment_server_registration));
		processDialog.setMessage(context.getString(R.string.text_processing));
		
		// Do not use a cancel button !!!
		processDialog.setCancelable(false);
		processDialog.show();
	}
	
	@Override
	protected void onCancelled()
	{
		running = false;
	}
	
	@Override
	protected Boolean doInBackground(Payment... p)
	{
		HttpResponse response;
		HttpEntity entity;
		int statusCode;
		// Only the first argument is used; a null payment skips the network call and the task
		// returns false.
		Payment payMent = p[0];
		HttpPost httppost = null;
		// Starts false so that every failure path, and a 200 reply without a body, returns false.
		Boolean pMentOrder = false;
		
		// fuhre nur diesen Schritt aus, wenn ein Zahlungsauftrag vorhanden ist...
		if(payMent != null)
		{
			try
			{
				HttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
				
				httppost = new HttpPost("https://www.webservice-host.example/php/includes/webservices/v1/Webservices.php/payment");
				
				// All five fields are sent as URL-encoded form parameters in the body of the POST.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("createdTime", payMent.getCreatedTime()));
				nameValuePairs.add(new BasicNameValuePair("username", payMent.getUsername()));
				nameValuePairs.add(new BasicNameValuePair("intent", payMent.getIntent()));
				nameValuePairs.add(new BasicNameValuePair("id", payMent.getId()));
				nameValuePairs.add(new BasicNameValuePair("state", payMent.getState()));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// Call server method
				response = httpclient.execute(httppost);
				statusCode = response.getStatusLine().getStatusCode();
				
				// Test for success code!!!
				if(statusCode == 200)
				{
					// Wir gehen vom schlimmsten Fall aus und erwarten eine Fehlermeldung
					entity = response.getEntity();
					
					if(entity != null)
					{
						// The whole body is read as text and Base64-decoded before any parsing, so
						// both error and payment parsers see the decoded XML.
						byte[] base64_decodedBytes = Base64.decodeBase64(HttpPhpHelper.convertStreamToString(entity.getContent()).getBytes());
						String result = new String(base64_decodedBytes);
						MobileSellerServiceErrorResponse err = new MobileSellerServiceErrorResponse(result);
						
						// An error reply leaves pMentOrder false and the session untouched.
						if(err.isErrorResponse())
						{
							// Es ist ein Fehler aufgetreten
							errorMessage = err.errorMessage();
						}
						else
						{
							// Erfolg...wir haben ein schönes XML-Objekt erhalten
							CommonHTTPClient.setCookies();
						
							CommonHTTPClient.getCookie("uid");
							CommonHTTPClient.getCookie("key");
					
							MobileSellerServicePaymentResponse mssPayment = new MobileSellerServicePaymentResponse(result);
							
							// The result is whatever the server's payment response reports, not
							// just the HTTP success.
							pMentOrder = mssPayment.isPayment();
							state = mssPayment.getState();
							
							Session mySession = MWSSalesApplication.getSharedInstance().getSession();
							
							// The expiry date is saved and then written out, so it persists beyond
							// this task.
							mySession.setExpireDate(mssPayment.getExpireDate());
							
							// Zahlungssession auch gleich mal schreiben
							Session.write(mySession);
						}
					}
				}
				else
				{
					errorMessage = "HTTP: Invalid status code " + statusCode;
				}
			}
			catch (ClientProtocolException e)
			{
				errorMessage = e.getMessage();
			}
			catch (IOException e)
			{
				errorMessage = e.getMessage();
			}
			catch(Exception e)
			{
				// Any other failure, including parsing or session writing, is reported through its
				// message and leaves the result false.
				errorMessage = e.getMessage();
			}
			finally
			{
				if(httppost != null)
					httppost.releaseConnection();
			}
		}

		// The dialog is closed on every path, including a null payment and errors.
		if(processDialog != null)
			processDialog.dismiss();
		
		running = false;
		return pMentOrder;
	}
}
