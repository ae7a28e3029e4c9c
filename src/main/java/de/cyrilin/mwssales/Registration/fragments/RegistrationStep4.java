/*
 * Shows a registration web page in a WebView and pulls MWS credentials out of it: after each page
 * on the registration host and scheme finishes loading, injected JavaScript logs the page HTML to
 * the console with a MAGIC prefix, and the chrome client parses the first mwscredentials block
 * into the four credential fields. Finding credentials reveals the next button, which
 * setupRootActivity hides. Pressing next runs validate, and on success the fields go to the
 * activity's validateAccount. A help overlay and the action help button both toggle a help text.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.Common.MWSRegistrationIntentStarter;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

public class RegistrationStep4 extends SherlockFragment implements RegisterInterface
{
    /** the hosting activity. */
    private RegistrationActivity myActivity = null;
    
    /** the root view. */
    private View rootView;

    /**
     * the web view used for the register web site.
     */
    private WebView webView = null; 

    /**
     * Filled only from a parsed credentials block; null until one is found, and validate rejects
     * null or empty values.
     */
    private String merchantid = null;
     private String marketplaceid = null;
     private String accesskey = null;
     private String secretkey = null;
     
     private LinearLayout helpLayout;
     
     /**
      * Starts true, and onCreateView calls showHelp once, which flips it to false, so the help
      * text starts hidden.
      */
     private Boolean showHelp = true;

    
    @Override
    public Boolean validate()
    {
    	// Fields are checked in a fixed order and only the first failure is reported in a dialog.
    	// For example, a 20-character access key with a 39-character secret key fails on the
    	// secret key and returns false.
    	Boolean returnValue = true;
    	if (merchantid == null || merchantid.length() == 0)
    	{
    		 ((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_sellerid) + " ?");
    		 returnValue = false;
    	}
    	else if (marketplaceid == null || marketplaceid.length() == 0)
    	{
    		 ((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_marketplaceid) + " ?" );
    		 returnValue = false;
    	}  
    	else if (accesskey == null || accesskey.length() != 20)
    	{
    		 ((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_accesskey) + " ? (20-character)");
    		 returnValue = false;
    	}  
    	else if (secretkey == null || secretkey.length() != 40)
    	{
    		 ((RegistrationActivity) getActivity()).showInfoDialog(getString(R.string.pref_account_field_secretkey) + " ? (40-character identifier)");
    		 returnValue = false;
    	}    	
    	else
    	{
    	  // Help is removed only when all four checks pass, just before the next button's handler
    	  // calls validateAccount.
    	  myActivity.removeHelpFragment();
    	}

    	return returnValue;
    }
    
  @Override
  public void onResume() {
    super.onResume();

    // myActivity is assigned in setupRootActivity from onCreateView; while it is still null, no
    // dialog is shown.
    if (myActivity != null) {
            myActivity.showInfoDialog(getString(R.string.text_click_to_approve_access_description));
          }
  }
  
    /**
     * @see com.actionbarsherlock.app.SherlockFragment#onCreateView(android.view.LayoutInflater,
     *      android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState)
    {
        // Must run first, because myActivity is needed below for sellerRegion and inside the web
        // view callbacks.
        setupRootActivity();

        // Inflate the layout.
        rootView = inflater.inflate(R.layout.registration_step4, container, false);

        // setup the help overlay
        helpLayout = (LinearLayout) rootView.findViewById(R.id.helpOverlay);
        helpLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showHelp();
			}
		});
        
        
        // init the webview
        webView = (WebView) rootView.findViewById(R.id.mwsregisterWebview);
        // JavaScript is required for the console.log call injected in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(80);
        
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
        	 webView.getSettings().setLoadWithOverviewMode(true);
        }
        
        // The URL depends on the activity's sellerRegion; the parsed Uri is the reference for the
        // origin checks in both clients.
        String registerUrl = MWSRegistrationIntentStarter.getRegistrationURL(myActivity.sellerRegion);
        final Uri registerUri = Uri.parse(registerUrl);
       
        final Activity activity = getActivity();
        webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
            	try
            	{
            		activity.setTitle(getString(R.string.text_processing));
                    // Progress runs from 0 to 100, and Activity.setProgress takes 0 to 10000, so
                    // 50 becomes 5000. The title shows the processing text until progress reaches
                    // 100. Exceptions, for instance when the fragment is no longer attached, are
                    // only logged.
                    activity.setProgress(progress * 100);
                    if (progress == 100) {
                      activity.setTitle(R.string.app_name);
                    }
            	}
            	catch (Exception e)
            	{
            		Log.e("RegistrationStep4", "" + e.getMessage());
            	}
             
            }
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
		      // The magic for loading the returned html doc...
		      if (cmsg.message().startsWith("MAGIC")) 
		      {
			        // The message is consumed but ignored unless the web view's current URL has
			        // the registration host and scheme.
			        if (!isRegistrationOrigin(webView.getUrl(), registerUri))
			        {
			            return true;
			        }
			        // Drops the five-character MAGIC prefix, leaving the page HTML.
			        String doc = cmsg.message().substring(5);
			        try
			        { 
				      String creds[] = PageMWSParser.substringsBetween(doc, "<mwscredentials>", "</mwscredentials>");
	
				      // With no block found, the fields keep their values and the next button
				      // stays as it is.
				      if (creds != null && creds.length > 0)
				      {
				        PageMWSParser mwsParser = new PageMWSParser(creds[0]);
				        merchantid = mwsParser.getMerchantid();
				        marketplaceid = mwsParser.getMarketplaceid();
				        accesskey = mwsParser.getMwsaccesskey();
				        secretkey = mwsParser.getSecretkey();

				        // The next button stays hidden from setupRootActivity until credentials
				        // have been found here. Its label then changes to the create-account
				        // action.
				        myActivity.showNext();
				        myActivity.nextButton.setText(getString(R.string.button_create_mws_account));
				        Toast toast = Toast.makeText(myActivity, getString(R.string.text_found_credentials), Toast.LENGTH_SHORT);
				        toast.show();
				      }
			        } 
			        catch (Exception e) 
			        {
			           Log.e("RegistrationStep4", "" + e.getMessage());
			        }
			        // MAGIC messages are always consumed, even when parsing fails; other messages
			        // return false for default handling.
			        return true;
		      }
		      return false;
            }
            });
       
        
        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // URLs containing agree are handed to an external viewer through ACTION_VIEW, and
                // true keeps the web view from loading them; any other URL is loaded in the web
                // view.
                if (url.contains("agree"))
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myActivity.startActivity(i);
                    return true;
                }
                else
                {
                    view.loadUrl(url);
                    return false;
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Only pages with the registration host and scheme get the script, so HTML from
                // other origins is never logged.
                if (isRegistrationOrigin(url, registerUri))
                {
                    view.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
                }
            }
            
        });    

        webView.loadUrl(registerUrl);
        
        // This first toggle turns showHelp from true to false, hiding the help text.
        showHelp();
        
        return rootView;
    }
    
    private static boolean isRegistrationOrigin(String url, Uri registerUri)
    {
        if (url == null || registerUri == null || registerUri.getHost() == null)
        {
            return false;
        }
        Uri uri = Uri.parse(url);
        return registerUri.getHost().equalsIgnoreCase(uri.getHost())
                && registerUri.getScheme() != null
                && registerUri.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    private void showHelp()
    {
    	// The flag flips even when the help text view is missing.
    	showHelp = !showHelp;

      	 TextView text = (TextView) rootView.findViewById(R.id.textHelp);
      	 
      	 if (text != null)
      	 {
      		 if (showHelp == false)
      	     {
      		   text.setVisibility(View.GONE);
       	     }
      		 else
      		 {
      			 text.setVisibility(View.VISIBLE);
      		 }
      	 }
      	
    }

    /**
     * setup the root activity.
     */
    private void setupRootActivity()
    {
        // The hosting activity must be a RegistrationActivity, or this cast throws.
        myActivity = (RegistrationActivity) getActivity();
        myActivity.setTitel(getString(R.string.text_step_2_titel));
        // Back is offered only when a new user account was created in an earlier step.
        if (myActivity.newUserAccountCreated)
        {
            myActivity.showBack();
        }
        else
        {
            myActivity.hideBack();
        }
        
        // setup the  buttons
        myActivity.nextButton.setText(getString(R.string.next_button_label));
        myActivity.showActionHelpButton();
        myActivity.actionHelpButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view)
			{
				showHelp();
			}
		 });
        
        myActivity.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((RegistrationActivity) getActivity()).workflow--;
                myActivity.back();
            }
        });
        myActivity.hideNext();

        myActivity.nextButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
            {
                if (validate())
                {
                    // The first argument is passed as null; the four fields have already passed
                    // validate here.
                    myActivity.validateAccount(null, merchantid, marketplaceid, accesskey, secretkey);
                }
            }
        });

    }
    
   
}
