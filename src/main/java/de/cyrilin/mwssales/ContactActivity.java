/*
 * Shows a contact form, checks that an email address and a message were entered, then posts the
 * four fields as a URL-encoded form to the web service's contact path on a background task. The
 * response body is Base64-decoded and parsed first as an error response, then as a message
 * response. The shared errorMessage field carries the outcome. The click handler resets it to null
 * before each send, and the background task sets it on any failure. Both onPostExecute and the
 * dialog's OK button read it to decide whether to show an error or close the activity.
 */
package de.cyrilin.mwssales;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.Common.Validation.StringValidationHelper;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceMessageResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ContactActivity extends SherlockFragmentActivity {
	
	/**
	 * Container in which the four form fields are looked up; the two buttons are looked up on the
	 * activity itself.
	 */
	private View rootView;
	
	private TextView nameField;
	private TextView emailField;
	private TextView subjectField;
	private TextView messageField;
	
	/**
	 * Null means the last send succeeded or has not failed yet; it is written on the background
	 * thread and read on the UI thread after the task ends.
	 */
	private String errorMessage;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);
        rootView = findViewById(R.id.rootView);
		nameField = (TextView)rootView.findViewById(R.id.name);
		emailField = (TextView)rootView.findViewById(R.id.email);
		// The email field is prefilled with the session's name value only when a session exists;
		// getSession tries to load one on first use, so it can still return null.
		if(emailField != null){
			if(MWSSalesApplication.getSharedInstance().getSession() != null){
				emailField.setText(MWSSalesApplication.getSharedInstance().getSession().getName()); 
			}
    	}
		subjectField = (TextView)rootView.findViewById(R.id.subject);
		messageField = (TextView)rootView.findViewById(R.id.message);
		
		Button cancelButton = (Button)findViewById(R.id.cancel_message);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
		    	finish();
		    }
		});
		
		Button sendButton = (Button)findViewById(R.id.send_message);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new task object is built on every click, since an AsyncTask instance can be
				// executed only once.
				ContactAsync sendTask = new ContactAsync(){
					@Override
		  			protected void onPostExecute(final Boolean success) {
						if(success){
							showInfoDialog(getString(R.string.contact_formular_recveived));
						}
						else{
							// On a failure with a null or empty message no dialog is shown, so the
							// user simply stays on the form.
							if(errorMessage != null){
								if(errorMessage.length() > 0){
									showInfoDialog(errorMessage);
								}
							}
						}
					}
				};
				String name = "";
				String email = "";
				String subject = "";
				String message = "";
				// Reset before validation so that a failure from an earlier attempt can neither
				// make this send report false nor stop the dialog from closing the activity.
				errorMessage = null;
				// All four fields are read only when nameField was found.
				if(nameField != null){
					name = nameField.getText().toString();
					email = emailField.getText().toString();
					subject = subjectField.getText().toString();
					message = messageField.getText().toString();
					
					// Check email
					if(email.length() == 0){
						Toast.makeText(ContactActivity.this, getString(R.string.contact_formular_email) + " ?", Toast.LENGTH_SHORT).show();
					}
					else if(!StringValidationHelper.checkEmail(email)){
						Toast.makeText(ContactActivity.this, getString(R.string.contact_formular_email) + " ?", Toast.LENGTH_SHORT).show();
					}
					// Check message
					else if(message.length() == 0){
						Toast.makeText(ContactActivity.this, getString(R.string.contact_formular_message) + " ?", Toast.LENGTH_SHORT).show();
					}
					else{
						// The strings go in this order, and doInBackground reads them back by
						// index 0 to 3.
						sendTask.execute(name, email, subject, message);
					}
				}
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true shows an empty options menu on this screen.
        menu.clear();
        return true;
    }
	
	/**
	 * The OK button closes the activity only when errorMessage is null, so a success message leads
	 * back while an error leaves the form open for another try.
	 */
	private void showInfoDialog(final String message){
 	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	    builder.setMessage(message);
 	    builder.setCancelable(true);
 	    builder.setPositiveButton(MWSSalesApplication.getSharedInstance().getString (R.string.button_okay), new DialogInterface.OnClickListener() {
 	    	public void onClick(DialogInterface dialog, int id) {
 	    		dialog.cancel();
 	    		if(errorMessage==null){
 	    			finish();
 	    		}
 	    	}
 	    });
 	    AlertDialog alert = builder.create();
 	    alert.show();
 	}
	
	private class ContactAsync extends AsyncTask<String, Void, Boolean> {
  		public Boolean running = true;
  		private ProgressDialog processDialog = null;
  		
  		@Override
  		protected void onPreExecute() {
  			// The dialog cannot be dismissed by back or outside taps; its Cancel button is the way
  			// to abort, and cancel(true) interrupts the background thread, after which onCancelled
  			// runs instead of onPostExecute.
  			processDialog = new ProgressDialog(ContactActivity.this);
  			processDialog.setTitle(getString(R.string.dialog_contact_titel));
  			processDialog.setMessage(getString(R.string.dialog_contact_message));
  			processDialog.setCancelable(false);
  			processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
  			    public void onClick(DialogInterface dialog, int which) {
  			         cancel(true);
  			         dialog.dismiss();
  			    }
  			});
  			processDialog.show();
  	    }
  		
  		@Override 
		protected void onCancelled() {
		    running = false;
		}
  		
  		@Override
  		protected Boolean doInBackground(String... strings) {
  			// Indexes follow the order passed to execute: name, email, subject, message.
  			String name = strings[0];
  			String email = strings[1];
  			String subject = strings[2];
  			String message = strings[3];
  			
  			HttpPost httppost = null;
  			
  			try {
  				
  				DefaultHttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
  				httppost = new HttpPost(MWSSalesApplication.MobileSellerWebservicesEndpoint + "/contact");
  				
      			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
      			nameValuePairs.add(new BasicNameValuePair("name", name));
      			nameValuePairs.add(new BasicNameValuePair("email", email));
      			nameValuePairs.add(new BasicNameValuePair("subject", subject));
      			nameValuePairs.add(new BasicNameValuePair("message", message));
      			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
  				
  				HttpResponse httpResponse = httpclient.execute(httppost);
  				
  				// Runs right after the request returns and before the status is checked, so it
  				// happens for error statuses too.
  				CommonHTTPClient.setCookies();
  				
  				final int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Only status 200 is examined further; any other code becomes the error, for
                // example a 500 gives "HTTP: Invalid status code 500".
                if (statusCode == HttpStatus.SC_OK) {
                	
                	HttpEntity entity = httpResponse.getEntity();
                	// A 200 with no body leaves errorMessage null, so it counts as success.
                	if(entity != null){
                		
                		// The whole body is read as text and Base64-decoded before parsing, using
                		// the platform default charset for both byte conversions.
                		byte [] byteArray = Base64.decodeBase64(HttpPhpHelper.convertStreamToString(entity.getContent()).getBytes());
                		String decodedString = new String(byteArray);
                		
                		// The decoded text is tried as an error response first; only when it is
                		// not one is it parsed as a message response and its contact step run.
                		MobileSellerServiceErrorResponse errorResponse = new MobileSellerServiceErrorResponse(decodedString);
                		if(!errorResponse.isErrorResponse()){
                			MobileSellerServiceMessageResponse messageResponse = new MobileSellerServiceMessageResponse(decodedString);
                			messageResponse.contact();
                  		}
                		else{
                			errorMessage = errorResponse.errorMessage();
                		}
                	}
				}
				else{
	            	errorMessage = "HTTP: Invalid status code "+statusCode;
	            }
  				
  			} catch (final Exception e) {
 			   	// Any failure, from building the form entity to reading or decoding the body, ends
 			   	// up here.
 			   	Log.e("ContactActivity", "" + e.getMessage());
  				// An exception without a message still counts as a failure.
  				errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
  			}
  			finally {
                // Released in finally so the connection goes back to the client whether the
                // request succeeded or threw.
                if (httppost!=null) {
                	httppost.releaseConnection();
                }
  			}
  			
  			// The progress dialog is closed at the end of the background work, before the result
  			// reaches onPostExecute.
  			if(processDialog!=null){
  				processDialog.dismiss();
  			}
  			running = false;
  			
  			// The result depends only on errorMessage: any value set above, even an empty string,
  			// makes the task report false.
  			if(errorMessage != null){
  				return false;
  			}
  			return true;
  		}
  	}
}
