/*
 * Presents a sign-in screen that posts an email and a hashed password to a web service, turns a
 * successful reply into a Session stored on the application object, and then opens RootActivity.
 * onCreate stacks a login form and a web view in one frame, wires the buttons and installs a
 * layout listener that tracks whether the soft keyboard is shown. onResume skips the form entirely
 * when a reloaded session already counts as logged in. Two AsyncTasks do the network work off the
 * main thread: each Base64-decodes the reply, checks it for a service error first, and leaves any
 * text in the shared errorMessage field. The onPostExecute overrides written at the call sites
 * read that field to choose which dialog to show.
 */
package de.cyrilin.mwssales.Session;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.HttpPhpHelper;
import de.cyrilin.mwssales.ContactActivity;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceErrorResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServiceLoginResponse;
import de.cyrilin.mwssales.MobileSellerService.MobileSellerServicePasswordRecoverResponse;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;
import de.cyrilin.mwssales.RootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class LoginActivity extends SherlockFragmentActivity {
	
	/**
	 * Item ids passed to menu.add and matched in onOptionsItemSelected; they only need to stay
	 * distinct, and the gap at 3 has no effect.
	 */
	private final static int SIGN_IN_MENU = 1;
	private final static int FEATURE_MENU = 2;
	private final static int CONTACT_US_MENU = 4;
	private final static int REGISTER_MENU = 5;
	private final static int PASSWORD_RECOVER_MENU = 6;
	private final static int PRICING_MENU = 7;
	
	/**
	 * Written by the global layout listener and read by hideKeyboard; it starts false, so before
	 * the first layout pass the keyboard counts as shown.
	 */
	private Boolean keyboardHidden=false;
	private EditText eMailField = null;
	private EditText passwordField = null;
	
	private FrameLayout contentLayer;
	private View loginLayer = null;
	private View webLayer = null;
	private WebView webView = null;
	
	private View rootView;
	private int selection = 0;
	/**
	 * Last message left by whichever background task ran; LoginAsync sets it to null when the
	 * server answers but refuses the login, so the generic failure text is shown.
	 */
	private String errorMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_view);
		
		rootView = findViewById(R.id.rootView);
		
		contentLayer = (FrameLayout) findViewById(R.id.contentLayout);
		
		LayoutInflater inflater = getLayoutInflater();
		
		// Inflated without a parent, then added to contentLayer; both layers share that frame and
		// showWebView decides which one is visible.
		loginLayer = inflater.inflate(R.layout.login_subview1, null);
		eMailField = (EditText)loginLayer.findViewById(R.id.email);
		passwordField = (EditText)loginLayer.findViewById(R.id.password);
		contentLayer.addView(loginLayer);
		loginLayer.setVisibility(View.VISIBLE);
		
		webLayer = inflater.inflate(R.layout.login_subview2, null);
		contentLayer.addView(webLayer);
		webView = (WebView)webLayer.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
        
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // A scale of 1 percent is raised to the smallest zoom the view allows, so with the wide
        // viewport pages open zoomed out to the full width.
        webView.setInitialScale(1);
        
        // Overview mode is requested here only on API 18 and later; showWebView also sets it
        // without a version check whenever a page is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	webView.getSettings().setLoadWithOverviewMode(true);
        }
        
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
               setTitle(LoginActivity.this.getString(R.string.text_processing));
               // Activity progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
               // percent becomes 4500.
               setProgress(progress * 100);
               // The title shows the processing text while a page loads and returns to the app
               // name once loading reaches 100.
               if(progress == 100) {
                  	setTitle(R.string.app_name);
               }
            }
        });
        
        webLayer.setVisibility(View.GONE);
			
        
		
		Button registrationButton = (Button) findViewById(R.id.register);
		
		registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSignUp();
                
            }
        });
		
		Button loginButton = (Button) findViewById(R.id.btnLogin);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A fresh task is built on every click because an AsyncTask can be executed only
            	// once.
            	LoginAsync loginTask = new LoginAsync() {
            	    @Override
            	    protected void onPostExecute(Session session) {
            	        
            	    	// A session is stored and the screen finished, so Back cannot return to
            	    	// the form; otherwise a server or exception message wins over the generic
            	    	// failure text.
            	    	if(session != null) {
            	    		MWSSalesApplication.getSharedInstance().setSession(session);
            	    		startRoot();
            	    		finish();
            	    	} else if(errorMessage != null && errorMessage.length()>0) {
            	    		showInfoDialog(errorMessage);
            	    	} else {
            	    		showInfoDialog(LoginActivity.this.getString(R.string.text_login_failed));
            	    	}
            	    }
            	    
            	};
            	
            	// An empty email is reported first, then an empty password, each as the field
            	// label followed by "?"; the task starts only when both hold text.
            	if(eMailField != null && passwordField != null) {
            		
            		String user = eMailField.getText().toString();
            		
            		if(user != null && user.length() == 0) {
            			Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.text_login_email) +" ?", Toast.LENGTH_SHORT).show();
            		} else {
            			String password = passwordField.getText().toString();
                		if(password != null && password.length() == 0) {
                			Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.text_login_password) +" ?", Toast.LENGTH_SHORT).show();
                		} else {
                			// The order matters: doInBackground reads index 0 as the email and
                			// index 1 as the password.
                			loginTask.execute(new String[]{user, password});
                		}
            		}
            	}
                
            }
        });
		
		// Registered after setContentView, because the listener attaches to the first child of the
		// content view.
		setupKeyboardListener();
	}
	
	private void startSignUp () {
		Intent intent = new Intent(getBaseContext(), RegistrationActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and drops the
		// activities above it, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
	}
	
	private void startContact() {
		Intent intent = new Intent(getBaseContext(), ContactActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that rebuilding after invalidateOptionsMenu does not add every item
		// twice.
		menu.clear();
		
		// Flag 0 keeps each item in the overflow menu rather than on the action bar.
		menu.add(0, SIGN_IN_MENU, 0, this.getString(R.string.menu_sign_in)).setShowAsActionFlags(0);
		
		menu.add(0, REGISTER_MENU, 0, this.getString(R.string.menu_sign_up)).setShowAsActionFlags(0);
		
		menu.add(0, PASSWORD_RECOVER_MENU, 0, this.getString(R.string.menu_password_recover)).setShowAsActionFlags(0);
		
		menu.add(0, FEATURE_MENU, 0, this.getString(R.string.menu_www_feature)).setShowAsActionFlags(0);
		
		menu.add(0, PRICING_MENU, 0, this.getString(R.string.menu_www_pricing)).setShowAsActionFlags(0);
		
		menu.add(0, CONTACT_US_MENU, 0, this.getString(R.string.menu_www_contact_us)).setShowAsActionFlags(0);
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    final int menuItemId = item.getItemId();
	    switch(menuItemId) {
	        case SIGN_IN_MENU:
	        	// Only resets selection and rebuilds the menu; the visible layer is left as it is.
	        	selection = 0;
	        	invalidateOptionsMenu();
	            break;
	        
	        case REGISTER_MENU:
	        	// The form is brought back to the front before leaving, so returning to this
	        	// screen shows the login fields.
	        	showWebView(null);
	        	selection = 0;
	        	startSignUp();
	        	invalidateOptionsMenu();
	            break;
	            
	        case PASSWORD_RECOVER_MENU:
	        	showPasswordRecoverDialog();
	            break;
	        case FEATURE_MENU:
	        	showWebView(null);
	        	// Feature and pricing pages open in an external app through ACTION_VIEW, not in
	        	// the embedded web view.
	        	String www = getString(R.string.www_feature);
	        	if(www != null) {
		        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(www));
		        	startActivity(i);
	        	}
	        	invalidateOptionsMenu();
	            break;
	        case PRICING_MENU:
	        	showWebView(null);
	        	www = getString(R.string.www_pricing);
	        	if(www != null) {
		        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(www));
		        	startActivity(i);
	        	}
	        	invalidateOptionsMenu();
	            break;
	            
	        case CONTACT_US_MENU:
	        	showWebView(null);
	        	selection = 3;
	        	invalidateOptionsMenu();
	        	startContact();
	        	break;
	        default:
	            // Ids not added by this class are passed to the superclass, whose result is
	            // returned; every handled case returns true to mark the item as consumed.
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	/**
	 * Asks for an email in a dialog that only its buttons can close, since it is not cancelable;
	 * OK starts the recovery task with the entered text, with no emptiness check.
	 */
	private void showPasswordRecoverDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.email_password_prompt, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
 
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setTitle(getString(R.string.dialog_email_prompt_titel));
 
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogEMailInput);
 
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton(getString(R.string.button_okay),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	try {
				    	final String email = userInput.getText().toString();
				    	
				    	PasswordRecoverAsync recoverAsyncTask = new PasswordRecoverAsync() {
		            	    @Override
		            	    protected void onPostExecute(String result) {
		            	    	// The task stores both the server's success message and its error
		            	    	// text in errorMessage, so any non-empty text is shown as is; only
		            	    	// an empty result falls back to the recovery failure text.
		            	    	if(errorMessage != null && errorMessage.length()>0) {
			            	    		
			            	    	showInfoDialog(errorMessage);
			            	    } else {
			            	    	showInfoDialog(LoginActivity.this.getString(R.string.text_password_recover_failed));
			            	    }
		            	    }
		            	    
		            	};
		            	
		            	recoverAsyncTask.execute(new String[]{email});
			    	} catch(Exception e) {
			    		// Failures while building or starting the task are only logged; the ""
			    		// prefix keeps Log from receiving a null message.
			    		Log.e("LoginActivity", ""+e.getMessage());
			    	}
			    }
		      })
		    .setNegativeButton(getString(R.string.button_cancel),
		      new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				    dialog.cancel();
			    }
			  });
 
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		alertDialog.show();
	}
	
	
	@Override
	protected void onResume() {
		// The persisted session is reloaded on every resume, so a login finished elsewhere sends
		// the user straight to RootActivity and closes this screen.
		super.onResume();
		
		// check for an existing Session
		MWSSalesApplication.getSharedInstance().setSession(Session.load());
		
		if(MWSSalesApplication.getSharedInstance().isLogged()) {
			startRoot();
			finish();
		}
		
		Session mySession = MWSSalesApplication.getSharedInstance().getSession();
		// Because the logged-in case finishes above, any session reaching here is one that
		// isLogged rejected; its name still prefills the email field so only the password must be
		// typed.
		if (eMailField != null && mySession != null) {
			eMailField.setText(mySession.getName());
		}
	}
	
	private void setupKeyboardListener() {
		// Para ver si se muestra el teclado.
	       final View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

	        if (root != null) {
		        try
		        {
		            root.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
		            {
		            	
		                public void onGlobalLayout()
		                {
		                
		                    // The keyboard shrinks the content view, so the height gap grows.
		                    // Example: root 1920, content 1776, gap 144, content top 168 gives
		                    // hidden; an 800 pixel keyboard raises the gap to 944, which counts as
		                    // shown.
		                    int heightDiff = root.getRootView().getHeight() - root.getHeight();
		                    
		                    Rect rectgle= new Rect();
		                    Window window= getWindow();
		                    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		                    int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		                    
		                    // The top offset of the content area, the space used by bars above it,
		                    // is the threshold: a gap no larger than that is treated as bars only.
		                    if(heightDiff <= contentViewTop)
		                    {
		                        keyboardHidden = true;
		                    }
		                    else
		                    {
		                    	keyboardHidden = false;
		                    }
		                }
		                
		            });
		        }
		        catch (Exception e) {
		        	// Setup errors are only logged at debug level, and the keyboard flag then
		        	// stays at its initial false.
		        	Log.d("LoginActivity", e.getMessage());
		        }
	        }
	}
	
	private void startRoot () {
		Intent intent = new Intent(getBaseContext(), RootActivity.class);
		// A SERVICE_ARG extra from the launching intent is passed on, so a request made before
		// sign-in reaches RootActivity.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(OrderFetchService.INTENT_EXTRA)) {
			intent.putExtra(OrderFetchService.INTENT_EXTRA, getIntent().getExtras().getString(OrderFetchService.INTENT_EXTRA));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
	}
	
	private void hideKeyboard() {
		// toggleSoftInput flips the current state, so it is called only while the keyboard is
		// believed to be shown; otherwise it would open it.
		if(keyboardHidden == false) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}
	}
	
	private void showInfoDialog(String message) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(message);
		builder1.setCancelable(true);
		// The button label is read through the application object rather than this activity.
		builder1.setPositiveButton( MWSSalesApplication.getSharedInstance().getString(R.string.button_okay),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                    }
		                });
		AlertDialog alert1 = builder1.create();
		alert1.show();
	}
	
	
	/**
	 * Performs the login request on a worker thread; onPreExecute shows a progress dialog on the
	 * UI thread and the result reaches the onPostExecute override in the login button handler,
	 * where null means failure.
	 */
	private class LoginAsync extends AsyncTask<String, Void, Session> {
		public Boolean running = true;
		private ProgressDialog processDialog = null;
		
		protected void onPreExecute() {
			
			hideKeyboard();
			
			processDialog = new ProgressDialog(LoginActivity.this);
            processDialog.setTitle(LoginActivity.this.getString(R.string.dialog_titel_login_validation)); 
            processDialog.setMessage(LoginActivity.this.getString(R.string.dialog_message_login_validation));
            processDialog.setCancelable(false);
            processDialog.setButton(
        		AlertDialog.BUTTON_NEGATIVE,
        		LoginActivity.this.getString(R.string.button_cancel), 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) interrupts the worker; a cancelled task runs onCancelled
						// instead of onPostExecute, so no result dialog appears.
						LoginAsync.this.cancel(true);
						dialog.dismiss();
					}
				});
            
            processDialog.show();
		}
		
		protected void onCancelled() {
			running = false;
		}
	
		@Override
		protected Session doInBackground(String... login) {
			
			Session mySession = null;
			HttpPost httppost = null;
			
			try {
				
				String email = login[0];
				String password = login[1];
				String result = null;
				
				// Create a new HttpClient and Post Header
				DefaultHttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
				CommonHTTPClient.clearCookies();
				httppost = new HttpPost("https://www.sales-service.example/php/includes/webservices/v1/MobileSellerWebservices.php/login");
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", email));
				// The password is sent only in the form that HttpPhpHelper.generateHash returns,
				// under the field "p".
				nameValuePairs.add(new BasicNameValuePair("p", HttpPhpHelper.generateHash(password)));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
				// Execute HTTP Post Request
				
				HttpResponse response = httpclient.execute(httppost);
				// Runs right after the request and before the uid and key cookies are read below;
				// keep this order when moving code.
				CommonHTTPClient.setCookies();
				
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity =  response.getEntity();
					if(httpEntity != null) {
						// The body is read as text, Base64-decoded, and turned back into a String
						// with the platform default charset.
						byte[] binaryData = org.apache.commons.codec.binary.Base64.decodeBase64(HttpPhpHelper.convertStreamToString(httpEntity.getContent()).getBytes());
						result = new String(binaryData);
						
						// Every reply is checked as an error response first; only a reply that is
						// not one is parsed as a login response.
						MobileSellerServiceErrorResponse errorResponse = new MobileSellerServiceErrorResponse(result);
						if(!errorResponse.isErrorResponse()) {
							MobileSellerServiceLoginResponse loginResponse = new MobileSellerServiceLoginResponse(result);
							if(loginResponse.login() == true) {
								// The session takes uid and key from cookies, the name from the
								// email field's current text rather than the login array, and
								// country and expiry from the reply.
								String uid = CommonHTTPClient.getCookie("uid");
								String key = CommonHTTPClient.getCookie("key");
								String name = eMailField.getText().toString();	
								mySession = new Session(name, uid, key, loginResponse.getCountry(), loginResponse.getExpireDate(), loginResponse.isExpired());
							} else {
								errorMessage = null;
							}
						} else {
							errorMessage = errorResponse.errorMessage();
						}
					}
				} else {
					// Any status other than 200 becomes text such as "HTTP: Invalid status code
					// 500".
					errorMessage = "HTTP: Invalid status code "+statusCode;
				}
							
			} 
			catch (Exception e)
			{
				// An exception with no message still leaves non-empty text, so the caller never
				// falls back to the generic text after a failure.
				errorMessage = e.getMessage();
				if(errorMessage == null) {
					errorMessage = "HTTP Error.";
				}
			} finally {
				// The connection is released in every outcome, including exceptions, before the
				// method continues.
				if(httppost != null) {
					httppost.releaseConnection();
				}
	        }
			
			// The progress dialog is closed for every outcome before the result is returned to
			// onPostExecute.
			if (processDialog != null) {
				processDialog.dismiss();
			}
			
			running = false;
			
			return mySession;
			
		}
	}
	
	/**
	 * Follows the same steps as LoginAsync but sends only the email and returns errorMessage,
	 * which carries the success message or the error text.
	 */
	private class PasswordRecoverAsync extends AsyncTask<String, Void, String> {
		public Boolean running = true;
		private ProgressDialog processDialog = null;
		
		protected void onPreExecute() {
			
			hideKeyboard();
			
			processDialog = new ProgressDialog(LoginActivity.this);
            processDialog.setTitle(LoginActivity.this.getString(R.string.dialog_email_prompt_titel)); 
            processDialog.setMessage(LoginActivity.this.getString(R.string.text_processing));
            processDialog.setCancelable(false);
            processDialog.setButton(
        		AlertDialog.BUTTON_NEGATIVE,
        		LoginActivity.this.getString(R.string.button_cancel), 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PasswordRecoverAsync.this.cancel(true);
						dialog.dismiss();
					}
				});
            
            processDialog.show();
		}
		
		protected void onCancelled() {
			running = false;
		}
	
		@Override
		protected String doInBackground(String... emailArray) {
			
			String result = null;
			HttpPost httppost = null;
			
			try {
				
				String email = emailArray[0];
				
				// Create a new HttpClient and Post Header
				DefaultHttpClient httpclient = CommonHTTPClient.getDefaultHTTPClient();
				httppost = new HttpPost("https://www.sales-service.example/php/includes/webservices/v1/MobileSellerWebservices.php/passwordRecover");
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("email", email));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
				// Execute HTTP Post Request
				
				HttpResponse response = httpclient.execute(httppost);
				CommonHTTPClient.setCookies();
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity =  response.getEntity();
					if(httpEntity != null) {
						byte[] binaryData = org.apache.commons.codec.binary.Base64.decodeBase64(HttpPhpHelper.convertStreamToString(httpEntity.getContent()).getBytes());
						result = new String(binaryData);
						
						MobileSellerServiceErrorResponse errorResponse = new MobileSellerServiceErrorResponse(result);
						if(!errorResponse.isErrorResponse()) {
							MobileSellerServicePasswordRecoverResponse recoverResponse = new MobileSellerServicePasswordRecoverResponse(result);
							// A successful recovery also stores its message in errorMessage, which
							// is how the dialog at the call site gets it.
							errorMessage = recoverResponse.getMessage();
						} else {
							errorMessage = errorResponse.errorMessage();
						}
					}
				} else {
					errorMessage = "HTTP: Invalid status code "+statusCode;
				}
			} 
			catch (Exception e)
			{
				// As in the login task, an exception without a message becomes a fixed text so the
				// caller always has something to show.
				errorMessage = e.getMessage();
				if(errorMessage == null) {
					errorMessage = "HTTP Error";
				}
			} finally {
				if(httppost != null) {
					httppost.releaseConnection();
				}
	        }
			
			if (processDialog != null) {
				processDialog.dismiss();
			}
			
			running = false;
			
			return errorMessage;
			
		}
	}
	
	
	/**
	 * A null URL shows the login form and hides the web layer; any other value loads that page and
	 * swaps the layers. Every call in this class passes null.
	 */
	private void showWebView(String www) {
		if(contentLayer != null) {
			if(www == null) {
				loginLayer.setVisibility(View.VISIBLE);
				webLayer.setVisibility(View.GONE);
			}
			else {
				webView.loadUrl(www);
				loginLayer.setVisibility(View.GONE);
				webLayer.setVisibility(View.VISIBLE);
	        
				// After loadUrl these settings raise the scale to 100 percent and let page scripts
				// open windows; the version check below repeats a call already made without it.
				webView.getSettings().setLoadWithOverviewMode(true);
	        	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        	int default_zoom_level = 100;
	        	webView.setInitialScale(default_zoom_level);
	
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        		webView.getSettings().setLoadWithOverviewMode(true);
	        	}
			}
		}
	}
}
