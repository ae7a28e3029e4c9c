/*
 * Drives the account page of RootActivity and related account jobs against the backend served by
 * standin.BackendStandIn: page contents, buying, password and country changes, expiry refresh, and
 * the periodic expiry check in OrderFetchService. Most tests first call signedInBehindTheGate. It
 * registers and signs in for real to get a uid and login key, then replaces the app session with
 * one whose expiry date the test picks. This is needed because the backend's login reply always
 * carries expireDate none and expired true. openAccountPage reaches the page from the menu header
 * and waits for its asynchronously loaded fields; text and details read the shown values back.
 */
package de.cyrilin.mwssales.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.paypal.android.sdk.payments.PaymentActivity;

import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper.Detail;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Session.BackendTestBase;
import de.cyrilin.mwssales.Session.LoginActivity;
import de.cyrilin.mwssales.Session.Session;

/** J11 user account page, J12 buy premium, J13 change password, J14 change country, J15 refresh expiry, J71 re-check. */
public class UserAccountJobsTest extends BackendTestBase {

	private static final String PREMIUM = "2030-06-30 12:00:00"; // Berlin time (CEST), 10:00 UTC

	/** A real sign-in at the stand-in, then the test's own non-expired session carrying that login's uid and key. */
	private Session signedInBehindTheGate(String expireDate) throws Exception {
		register(EMAIL, PASSWORD);
		signIn(EMAIL, PASSWORD);
		Session login = app().getSession();
		// Reuses getUid() and getPassword() of the session the real sign-in produced, so backend
		// calls made with the new session still authenticate. The country Germany is what selects
		// the EUR offers (4.99 a month) asserted later.
		Session own = new Session(EMAIL, login.getUid(), login.getPassword(), "Germany", expireDate, false);
		app().setSession(own);
		return own;
	}

	/** The menu header opens the account page; waits until the offers and the teaser texts are shown. */
	private static UserAccountFragment openAccountPage(final RootActivity root) throws Exception {
		root.findViewById(R.id.user_log_in).performClick();
		idle();
		// The cast assumes the header click, once the looper has idled, made the account page the
		// active fragment.
		final UserAccountFragment page = (UserAccountFragment) root.getActiveFragment();
		// The amounts and the titles come from different backend calls (offers, and the
		// advertising content). Both fields must be non-empty before returning, or a test could
		// read one of them still blank.
		waitFor(() -> text(page, R.id.amount_month).length() > 0 && text(page, R.id.titel1).length() > 0);
		return page;
	}

	/**
	 * The id must name a TextView inside the fragment's view; any other id fails with an exception
	 * instead of returning text.
	 */
	private static String text(SherlockFragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Maps each detail row's label to its value, keyed by the label text as shown. If two rows
	 * share a label, only the later row's value is kept.
	 */
	private static Map<String, String> details(SherlockFragment page) {
		ListAdapter rows = ((ListView) page.getView().findViewById(R.id.accountDetails)).getAdapter();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < rows.getCount(); i++) map.put(((Detail) rows.getItem(i)).key, ((Detail) rows.getItem(i)).value);
		return map;
	}

	@Test
	public void accountPageShowsTheSessionTheOffersAndTheTeaser() throws Exception {
		// The expiry row is formatted in the default time zone, so pinning it to UTC makes the
		// expected 10:00 independent of the machine. The finally block restores the previous zone
		// so later tests see it unchanged.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			signedInBehindTheGate(PREMIUM);
			ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
			RootActivity root = controller.get();
			UserAccountFragment page = openAccountPage(root);
			Map<String, String> rows = details(page);
			assertEquals(EMAIL, rows.get(text(R.string.text_user_account_name)));
			assertEquals("Germany", rows.get(text(R.string.text_user_account_country)));
			// The currency follows the session country: Germany gives EUR here, as United States
			// gives USD in the country-change test.
			assertEquals("EUR", rows.get(text(R.string.text_user_account_currency)));
			assertEquals("Premium", rows.get(text(R.string.text_user_account_type)));
			String expires = rows.get(text(R.string.text_user_account_expire));
			// The message argument prints the actual row on failure. The row must begin with the
			// date in short US form at the UTC time and must not contain the expired marker text.
			assertTrue(expires, expires.startsWith("6/30/30 10:00") && !expires.contains(text(R.string.text_expired)));

			assertEquals("EUR", ((Spinner) page.getView().findViewById(R.id.currencies_month)).getSelectedItem());
			// 4.99 and 49.99 are the Germany month and year amounts from the offers reply. The
			// last-update line below shows that reply's date attribute, 2024-01-15.
			assertEquals("4.99", text(page, R.id.amount_month));
			assertEquals("49.99", text(page, R.id.amount_year));
			assertEquals(text(R.string.text_last_update) + " 2024-01-15", text(page, R.id.date));
			assertEquals("Your subscription", text(page, R.id.titel1));
			assertEquals("Monthly or yearly", text(page, R.id.titel2));
			assertEquals("Choose a package below and pay with PayPal.", text(page, R.id.teaserText));
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.teaserText).getVisibility());

			page.onOptionsItemSelected(menuItem(root, page, R.string.menu_www_pricing));
			assertEquals(text(R.string.www_pricing), nextStarted().getDataString());

			// the page brought back by the system after the app was ended with no session stored
			app().getSession().logout();
			app().setSession(null);
			// recreate() destroys and rebuilds RootActivity as the system does. With the session
			// cleared in memory and logged out, the rebuilt activity must finish and start
			// LoginActivity instead of showing the page.
			controller.recreate();
			assertTrue(controller.get().isFinishing());
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void offersComeFromTheCacheUntilTheUpdateForcesALoad() throws Exception {
		// A session built with expiry none counts as not expired until the app asks the backend
		// again, as the last test shows, so the page opens.
		signedInBehindTheGate("none");
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		openAccountPage(root);
		standin.BackendStandIn.reset(); // the login key is gone: the offers call now fails
		// The page is left through menu row 6 and then opened again. It must still show 4.99
		// although the offers call now fails, so the amounts come from what the first opening
		// cached.
		clickMenuRow(root, 6);
		final UserAccountFragment page = openAccountPage(root);
		assertEquals("4.99", text(page, R.id.amount_month));

		// The update item forces a fresh load that skips the cache. Its failure must show the
		// Loading Error toast and hide the content view.
		page.onOptionsItemSelected(menuItem(root, page, R.string.menu_update_user_datas));
		waitFor(() -> "Loading Error.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, page.getView().findViewById(R.id.content_view).getVisibility());

		page.onOptionsItemSelected(menuItem(root, page, R.string.menu_update_user_datas));
		// A second forced load is started and the page is left before it finishes. drainTasks lets
		// that load complete against the page that is no longer shown, and the activity must
		// neither throw nor finish.
		clickMenuRow(root, 0); // the page is left while its offers still load
		drainTasks();
		assertFalse(root.isFinishing());
	}

	@Test
	public void buyingWithTheUnpaidPayPalStandInLeavesTheAccountExpired() throws Exception {
		register(EMAIL, PASSWORD);
		// Here the session is the one the sign-in reply produced, so it starts out expired.
		RootActivity root = Robolectric.buildActivity(RootActivity.class, signIn(EMAIL, PASSWORD)).setup().get();
		Session session = app().getSession();
		assertTrue(session.isExpired());
		UserAccountFragment page = openAccountPage(root);
		// The month buy button must start PayPal's PaymentActivity for a result, which is captured
		// to build that activity and to answer it.
		page.getView().findViewById(R.id.buyit_month).performClick();
		ShadowActivity.IntentForResult pay = Shadows.shadowOf(root).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());

		Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(payment).getResultCode());
		// The canceled result is handed back to RootActivity as the answer to its payment request.
		Shadows.shadowOf(root).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		idle();

		// Names beginning with c, containing no underscore and ending in .dat are what this test
		// counts as saved payments. File.list returns null if the session folder is missing, so
		// this line needs that folder to exist.
		String[] payments = new File(app().getDefaultFolder(), "session").list((dir, name) -> name.matches("c[^_]*\\.dat"));
		assertEquals("no payment saved or sent", 0, payments.length);
		assertTrue(app().getSession().isExpired());
		// Session.load reads the stored session, so the expiry state is checked both in memory and
		// as persisted.
		assertTrue(Session.load().isExpired());
		assertEquals("none", app().getSession().getExpireDate());
		assertFalse(root.isFinishing());
	}

	@Test
	public void changePasswordNeedsMatchingFieldsThenTheNewPasswordSignsIn() throws Exception {
		signedInBehindTheGate("none");
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		UserAccountFragment page = openAccountPage(root);
		// The first pass types a mismatching repeat and must get the not-equal message. The second
		// pass repeats the password correctly and sends the change.
		for (String repeat : new String[] {"other", "new-pass-2"}) {
			page.onOptionsItemSelected(menuItem(root, page, R.string.menu_change_password));
			AlertDialog dialog = dialog();
			((EditText) dialog.findViewById(R.id.password)).setText("new-pass-2");
			((EditText) dialog.findViewById(R.id.password2)).setText(repeat);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			if (repeat.equals("other")) assertEquals(text(R.string.text_password_not_equal), dialogMessage());
		}
		waitFor(() -> text(R.string.text_password_changed).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh sign-in with the new password checks that the backend's changePassword replaced
		// the stored one.
		signIn(EMAIL, "new-pass-2");
	}

	@Test
	public void changeCountrySetsTheSessionCountryAndCurrency() throws Exception {
		final Session session = signedInBehindTheGate("none");
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		final UserAccountFragment page = openAccountPage(root);
		page.onOptionsItemSelected(menuItem(root, page, R.string.menu_change_country));
		AlertDialog dialog = dialog();
		Spinner countries = (Spinner) dialog.findViewById(R.id.countries);
		assertEquals("Germany", countries.getSelectedItem());
		// Index 1 is expected to be United States, which relies on the order of the countries list
		// with Germany first.
		countries.setSelection(1);
		assertEquals("United States", countries.getSelectedItem());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(R.string.text_country_changed).equals(ShadowToast.getTextOfLatestToast()));
		// After the toast, the in-memory session, the stored session, the detail row and the month
		// amount must all follow the new country. 5.99 is the United States month offer.
		assertEquals("United States", session.getCountry());
		assertEquals("USD", session.getCurrency());
		assertEquals("USD", Session.load().getCurrency());
		assertEquals("United States", details(page).get(text(R.string.text_user_account_country)));
		assertEquals("5.99", text(page, R.id.amount_month));
	}

	@Test
	public void refreshExpiryTakesTheStandInsAnswer() throws Exception {
		final Session session = signedInBehindTheGate(PREMIUM);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		final UserAccountFragment page = openAccountPage(root);
		page.onOptionsItemSelected(menuItem(root, page, R.string.menu_update_expire_date));
		// Refreshing asks the backend, which always answers expireDate none and expired true. So
		// the premium session turns into a free, expired one, both in memory and on storage.
		waitFor(() -> text(R.string.text_user_account_free).equals(details(page).get(text(R.string.text_user_account_type))));
		assertTrue(session.isExpired());
		assertEquals("none", session.getExpireDate());
		assertTrue(Session.load().isExpired());
	}

	@Test
	public void everyHundredServiceStartsTheExpiryIsChecked() throws Exception {
		final Session session = signedInBehindTheGate("none");
		OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		// Start ids 1 to 100 must not start a check; drainTasks runs whatever they queued, and the
		// session stays unexpired. Only the 101st start triggers the check, whose backend answer
		// expires the session.
		for (int i = 1; i <= 100; i++) service.onStartCommand(new Intent(), 0, i);
		drainTasks(); // no check was started by the first 100 starts
		assertFalse(session.isExpired());
		service.onStartCommand(new Intent(), 0, 101);
		waitFor(() -> session.isExpired());
		assertTrue(Session.load().isExpired());
	}
}
