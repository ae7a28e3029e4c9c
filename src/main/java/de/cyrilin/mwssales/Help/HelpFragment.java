/*
 * Shows the app's PDF manual in a WebView through an online document viewer, keeping the activity
 * title and progress bar in step with loading. onCreateView picks the manual, builds the viewer
 * address and loads it, and keeps both addresses in fields that the link handler compares against.
 */
package de.cyrilin.mwssales.Help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.Locale;

public class HelpFragment extends SherlockFragment implements RootActivity.Callbacks {
	private String fullurl;
	private String webpage;
	
    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    public HelpFragment() {
    }

    public void onBackPressedCallback(){}
    public void cleanFragment(){}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.title_section7));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {      
        Locale locale = getActivity().getResources().getConfiguration().locale;
        webpage = "http://www.product-docs.example/pdf/MWSSalesManual_EN.pdf";
    	// The German manual is chosen by the locale's country, not its language, so a
    	// German-language locale with another country still gets the English file.
    	if ( (locale != null)  && (locale.getCountry().equalsIgnoreCase("DE")) ) {
    		webpage = "http://www.product-docs.example/pdf/MWSSalesManual_DE.pdf";
    	}
    	
    	// The PDF manual is shown through the embedded Google Docs viewer
    	fullurl = "https://docs.google.com/viewer?embedded=true&url="+webpage;
    	
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);    
        
	    webView.setWebChromeClient(new WebChromeClient(){
		    public void onProgressChanged(WebView view, int progress) {
			    try {
	            	    		// The title shows the processing text on each tick and returns to
	            	    		// the help title at 100. Progress is scaled to the activity's 0 to
	            	    		// 10000 range, so 45 becomes 4500.
	            	    		getActivity().setTitle(getString(R.string.text_processing));
	            	    		getActivity().setProgress(progress * 100); 
	            	    		if(progress == 100)
	            	    			getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.title_section7));
	            	        } catch (Exception e) {
	            	        	// Failures here, such as getActivity() returning null once the
	            	        	// fragment is detached, are only logged.
	            	        	Log.e("HelpFragment",""+e.getMessage());
	            	    }
		    }
	    });
	    
	    webView.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Both checks ignore case. The bare PDF address is opened in an outside app and
		        // also kept out of the WebView. Only the viewer address returns false and loads in
		        // place, and any other link is swallowed.
		        if (url.equalsIgnoreCase(webpage)) {
		            Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
		        }
		        if (url.equalsIgnoreCase(fullurl))
		            return false;
		        else 
		            return true;
		    }    
	    }); 
	    
	    webView.loadUrl(fullurl);
    	
	    return webView;
    }
    
}
