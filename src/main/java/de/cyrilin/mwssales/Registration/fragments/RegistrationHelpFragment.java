/*
 * Shows a zoomable web help page inside the registration screen and hands the activity's shared
 * action button over to closing it. onCreateView first sets up the activity's buttons, then
 * inflates the layout, sets up the WebView and loads the page. While the page loads, the activity
 * title shows a processing text and progress is reported to the activity. On a configuration
 * change the page is cleared and loaded again. validate() never blocks the user.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

/**
 * This fragment shows a mini help
 */
public class RegistrationHelpFragment extends SherlockFragment implements RegisterInterface
{
	/**
	 * Inflated layout, kept so the WebView can be found again.
	 */
	private View rootView = null;
	private RegistrationActivity myActivity = null;
	private WebView webView = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cyrilin.mwssales.Registration.fragments.RegisterInterface#validate()
	 */
	@Override
	public Boolean validate()
	{
		// Validation only hides the shared action button and always reports success, so the help
		// page can always be left.
		myActivity.actionButton.setVisibility(View.GONE);
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Runs before inflation because it assigns myActivity, which the button listener uses.
		setupRootActivity();
		rootView = inflater.inflate(R.layout.registration_help, container, false);
		webView = (WebView) rootView.findViewById(R.id.helpWebview);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Captured as a final local so the anonymous WebChromeClient can reach the activity.
		final Activity MyActivity = getActivity();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int progress)
			{
				// Show the processing text while the page is loading
				MyActivity.setTitle(getString(R.string.text_processing));
				// WebView progress runs 0..100, while the activity progress bar uses 0..10000, so
				// 42 becomes 4200.
				MyActivity.setProgress(progress * 100);
				// Return the app name after finish loading
				if (progress == 100)
				{
					MyActivity.setTitle(R.string.app_name);
				}
			}
		});
		loadPage();
		return rootView;
	}

	private void setupRootActivity()
	{
		myActivity = (RegistrationActivity) getActivity();
		myActivity.hideBack();
		myActivity.hideNext();
		myActivity.actionButton.setText(getString(R.string.button_okay));
		myActivity.actionButton.setVisibility(View.VISIBLE);
		myActivity.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v)
			{
				// The OK button closes this help page through the activity.
				myActivity.removeHelpFragment();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockFragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Null until onCreateView has run; before that, no page is reloaded.
		if (webView != null)
		{
			webView.clearCache(true);
			webView.clearHistory();
			loadPage();
		}
	}

	private void loadPage()
	{
		if (webView != null)
		{
			// The page is loaded first and the WebViewClient is attached afterwards.
			webView.loadUrl("http://www.shop-helper.example/php/help/mwsaccount_setup_EN.html");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url)
				{
					// Returning true after loading the link in this same view keeps navigation
					// inside the WebView instead of handing it to an external browser.
					view.loadUrl(url);
					return true;
				}
			});
		}
	}
}
