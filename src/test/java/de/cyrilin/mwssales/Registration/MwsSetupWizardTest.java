/*
 * Walks RegistrationActivity, the setup wizard, through its workflow steps in Robolectric.
 * signedUp completes step 1 and waits for workflow 1; each test then picks manual keys, "later",
 * or automatic setup and follows workflow to 4, checking the finished text and the stored
 * accounts. Automatic setup is played through by showPage: it fetches the registration page
 * itself, fires onPageFinished, and hands the page's inner html to the WebChromeClient as a
 * console message prefixed with MAGIC, as the injected javascript would. The last test enters from
 * the account page and builds the wizard from the intent RootActivity started.
 */
package de.cyrilin.mwssales.Registration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Preferences.AccountManager.AccountManagerFragment;

/** J5 (the MWS setup wizard, steps 2–5) and J65 (automatic account creation from the account page). */
public class MwsSetupWizardTest extends JobTestBase {

	/**
	 * The registration page the wizard loads in step 3 when the default country is used.
	 */
	private static final String GERMANY_PAGE = "https://www.shop-helper.example/mws/register?marketplace=A1PA6795UKMFR9";

	@Test
	public void manualKeysCreateTheAccount() throws Exception {
		RegistrationActivity wizard = signedUp();
		wizard.findViewById(R.id.create_manual_account).performClick();
		wizard.nextButton.performClick();
		idle();
		// Choosing manual entry leads to step 2, the key form.
		assertEquals(2, wizard.workflow);

		((EditText) wizard.findViewById(R.id.merchantid)).setText(SELLER_ID);
		((EditText) wizard.findViewById(R.id.marketplaceid)).setText(MARKETPLACE_ID);
		((EditText) wizard.findViewById(R.id.accesskey)).setText(ACCESS_KEY);
		((EditText) wizard.findViewById(R.id.secretkey)).setText(SECRET_KEY.substring(1));
		// A secret key one character short is rejected with a dialog naming the field and the
		// expected 40 characters.
		wizard.nextButton.performClick();
		assertEquals(wizard.getString(R.string.pref_account_field_secretkey) + " ? (40-character identifier)",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		((EditText) wizard.findViewById(R.id.secretkey)).setText(SECRET_KEY);
		wizard.nextButton.performClick();
		// Creating the account runs in the background, so the test waits for the step counter
		// instead of idling once.
		waitFor(() -> wizard.workflow == 4);

		assertEquals(wizard.getString(R.string.text_register_finished) + " " + wizard.getString(R.string.text_created_new_account), finishedText(wizard));
		// Nothing typed sets the account name; it comes from the marketplace.
		assertEquals("www.amazon.de", onlyAccount().getAccountname());
	}

	@Test
	public void laterSkipsToTheEndWithoutAnAccount() throws Exception {
		RegistrationActivity wizard = signedUp();
		wizard.findViewById(R.id.create_account_later).performClick();
		wizard.nextButton.performClick();
		idle();

		// "Later" jumps from step 1 straight to the final step 4.
		assertEquals(4, wizard.workflow);
		assertEquals(wizard.getString(R.string.text_register_finished) + " " + wizard.getString(R.string.text_no_new_account), finishedText(wizard));
		// On the last step the action button closes the wizard.
		wizard.actionButton.performClick();
		assertTrue(wizard.isFinishing());
		assertTrue(accounts().isEmpty());
	}

	@Test
	public void automaticSetupReadsTheCredentialsFromTheRegistrationPage() throws Exception {
		RegistrationActivity wizard = signedUp();
		wizard.findViewById(R.id.create_auto_account).performClick();
		wizard.nextButton.performClick();
		idle();
		// Automatic setup opens step 3, the registration WebView.
		assertEquals(3, wizard.workflow);
		WebView web = (WebView) wizard.findViewById(R.id.mwsregisterWebview);
		assertEquals(GERMANY_PAGE, shadowOf(web).getLastLoadedUrl());
		// The next button stays hidden until the page's content has been read.
		assertEquals(View.GONE, wizard.nextButton.getVisibility());

		showPage(web);
		// After the page's html is handled, the button reappears labelled for account creation.
		assertEquals(View.VISIBLE, wizard.nextButton.getVisibility());
		assertEquals(wizard.getString(R.string.button_create_mws_account), wizard.nextButton.getText().toString());
		wizard.nextButton.performClick();
		waitFor(() -> wizard.workflow == 4);

		assertEquals(wizard.getString(R.string.text_register_finished) + " " + wizard.getString(R.string.text_created_new_account), finishedText(wizard));
		// Seller ID and access key come only from the page content, since nothing was typed.
		assertEquals(SELLER_ID, onlyAccount().getSellerid());
		assertEquals(ACCESS_KEY, onlyAccount().getAccesskey());
	}

	@Test
	public void automaticAccountCreationFromTheAccountPage() throws Exception {
		RootActivity root = startRoot();
		// Menu row 4 is the account page; the "signup" option opens the country dialog.
		clickMenuRow(root, 4);
		((AccountManagerFragment) root.getActiveFragment()).onOptionsItemSelected(new ActionMenuItem(root, 0, 500, 0, 0, "signup"));
		AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) countries.findViewById(R.id.countries);
		assertEquals("Germany", spinner.getSelectedItem());
		// Position 4 is United Kingdom, changed from the default Germany.
		spinner.setSelection(4);
		assertEquals("United Kingdom", spinner.getSelectedItem());
		countries.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		Intent intent = shadowOf(root).getNextStartedActivity();
		// The started intent asks the wizard to skip step 1, so no sign-up is needed.
		assertTrue(intent.getBooleanExtra("skipFirstStep", false));
		RegistrationActivity wizard = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		WebView web = (WebView) wizard.findViewById(R.id.mwsregisterWebview);
		// The page URL carries the marketplace ID of the chosen country.
		assertEquals("https://www.shop-helper.example/mws/register?marketplace=A1F83G8C2ARO7P", shadowOf(web).getLastLoadedUrl());
		showPage(web);
		wizard.nextButton.performClick();
		// Entered from the account page, the wizard finishes itself after creating the account
		// instead of showing step 4.
		waitFor(wizard::isFinishing);

		List<Account> all = accounts();
		// The new account joins the one already present; their order is not fixed, so either
		// position may hold it.
		assertEquals(2, all.size());
		assertTrue(all.get(0).getMarketplaceid().equals("A1F83G8C2ARO7P") || all.get(1).getMarketplaceid().equals("A1F83G8C2ARO7P"));
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Step 1 as a new user fills it (the backend stand-in creates the user); the wizard then shows step 2. */
	private static RegistrationActivity signedUp() throws Exception {
		// setup() runs create, start and resume so the views exist.
		final RegistrationActivity wizard = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) wizard.findViewById(R.id.email)).setText("new.seller@standin.example");
		((EditText) wizard.findViewById(R.id.password)).setText("secret");
		((EditText) wizard.findViewById(R.id.password2)).setText("secret");
		wizard.findViewById(R.id.check_box_terms).performClick();
		// The action button submits step 1; the user is created in the background, hence the wait
		// for workflow 1.
		wizard.actionButton.performClick();
		waitFor(() -> wizard.workflow == 1);
		return wizard;
	}

	/**
	 * What the WebView does with the page: loads it from the stand-in, reports the load finished, runs the
	 * javascript: URL the app then loads, which logs the page's html to the console.
	 */
	private static void showPage(WebView web) throws Exception {
		ShadowWebView shadow = shadowOf(web);
		// Read before onPageFinished, which replaces the last loaded URL with the javascript: URL.
		String url = shadow.getLastLoadedUrl();
		// The page is fetched directly over the URL, because the shadowed WebView does not
		// download content.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		shadow.getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);", shadow.getLastLoadedUrl());
		web.loadUrl(url); // a javascript: URL keeps the page's URL in a WebView; the shadow took it for a new page
		// The offset 6 is the length of "<html>"; cutting between the first "<html>" and the last
		// "</html>" gives the inner html the script would log.
		String innerHtml = page.substring(page.indexOf("<html>") + 6, page.lastIndexOf("</html>"));
		// onConsoleMessage must return true, showing the app handled the MAGIC message.
		assertTrue(shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("MAGIC" + innerHtml, url, 1, ConsoleMessage.MessageLevel.LOG)));
		idle();
	}

	private static String finishedText(RegistrationActivity wizard) {
		return ((TextView) wizard.findViewById(R.id.finishedTextView)).getText().toString();
	}

	private static Account onlyAccount() {
		List<Account> all = accounts();
		// Fails unless exactly one account is stored, then returns that account.
		assertEquals(1, all.size());
		return all.get(0);
	}
}
