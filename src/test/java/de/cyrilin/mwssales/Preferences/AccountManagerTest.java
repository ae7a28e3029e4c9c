/*
 * Checks the account page: activating an account from its list, adding and editing accounts
 * validated against the marketplace service, and the long-press entries for delete, info and time
 * zone. Each test opens the page through openAccounts(), which stores the root activity in a field
 * the other helpers read. Accounts are read and written through the accounts data source.
 * Switching accounts or saving a zone clears the cached active account of the orders client
 * config. The next getClient call then sets it to whichever account is active, and several tests
 * assert exactly that sequence.
 */
package de.cyrilin.mwssales.Preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Products.backend.MarketplaceWebServiceProductsActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.Order.OrderTestSupport;
import de.cyrilin.mwssales.Preferences.AccountManager.AccountAdd;
import de.cyrilin.mwssales.Preferences.AccountManager.AccountEdit;

/** J59–J64: the MWS account page (menu row 4) with its list, context menu, add/edit screens and time zone dialog. */
public class AccountManagerTest extends OrderTestSupport {

	/**
	 * The current test's root activity, set by openAccounts(); contextAction and refreshOrders
	 * read it, so a test opens the page before using them.
	 */
	private RootActivity root;

	@Test
	public void switchingTheActiveAccountRebuildsTheMwsClients() {
		// A second account stored next to the one the base setup provides, so the list shows two
		// account rows.
		Account us = storeAccount("Stand-in US", "A1SELLERUS000", "ATVPDKIKX0DER", "AKSTANDINUS000000001", "StandInUsSecretKey0123456789abcdefABCDEF");
		ListView list = openAccounts();
		// getClient builds both clients for the active seller and leaves that account in
		// activeAccount.
		assertNotNull(MarketplaceWebServiceOrdersActiveAccountConfig.getClient());
		assertNotNull(MarketplaceWebServiceProductsActiveAccountConfig.getClient());
		assertEquals(SELLER_ID, MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid());
		ReportHelper reports = new ReportHelper(); // the old account's pending report request
		// A pending report request kept for the old account; switching accounts must clear it.
		reports.writeRequestReportInfo(new ReportRequestInfo("1", "_GET_MERCHANT_LISTINGS_DATA_", null, null, false, null, "_SUBMITTED_", null, null, null));
		assertTrue(reports.isRequestReportInfo());

		// Clicking the second account's row activates it and deactivates the other one.
		row(list, us).performClick();

		assertTrue(account("ATVPDKIKX0DER").getActive());
		assertFalse(account(MARKETPLACE_ID).getActive());
		assertTrue(((RadioButton) row(list, us).findViewById(R.id.account_single_list_checkbox)).isChecked());
		// The switch drops the cached account; the getClient calls that follow set it to the new
		// seller for both clients.
		assertNull(MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount);
		MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
		MarketplaceWebServiceProductsActiveAccountConfig.getClient();
		assertEquals("A1SELLERUS000", MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid());
		assertEquals("A1SELLERUS000", MarketplaceWebServiceProductsActiveAccountConfig.activeAccount.getSellerid());
		assertFalse(reports.isRequestReportInfo());
	}

	@Test
	public void addingAnAccountValidatesItAtTheStandInAndMakesItActive() throws Exception {
		ListView list = openAccounts();
		MarketplaceWebServiceOrdersActiveAccountConfig.getClient(); // the DE seller's client, as after an order refresh
		// The last adapter row is the add-account row; its click starts AccountAdd, built here
		// from the intent it sent.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AccountAdd add = Robolectric.buildActivity(AccountAdd.class, shadowOf(root).getNextStartedActivity()).setup().get();

		// An empty name is allowed: after validation the account takes its domain as name and gets
		// display name, currency and the suspended-listings flag filled in.
		fill(add, "", "A1SELLERUK000", "A1F83G8C2ARO7P", "AKSTANDINUK000000001", "StandInUkSecretKey0123456789abcdefABCDEF");
		waitFor(add::isFinishing);

		Account uk = account("A1F83G8C2ARO7P");
		assertEquals("www.amazon.co.uk", uk.getAccountname());
		assertEquals("Amazon.co.uk", uk.getName());
		assertEquals("GBP", uk.getDefaultcurrencycode());
		assertTrue(uk.getActive());
		assertTrue(uk.getHassellersuspendedlistings());
		assertFalse(account(MARKETPLACE_ID).getActive());
		// The refresh already runs for the UK seller, since the new account became active and the
		// client was rebuilt.
		assertEquals(Collections.emptyList(), refreshOrders()); // the UK seller has none
		assertEquals("A1SELLERUK000", MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid());
	}

	@Test
	public void addingFindsLaterParticipationPagesAndShowsTheCodesErrors() throws Exception {
		openAccounts();
		AccountAdd add = Robolectric.buildActivity(AccountAdd.class).setup().get();
		// A secret key with its first character changed is turned down with the general creation
		// error.
		fill(add, "Spain", SELLER_ID, "A1RKKUPIHCS9HS", ACCESS_KEY, "x" + SECRET_KEY.substring(1));
		assertEquals(add.getString(R.string.dialog_message_account_creation_error), errorShown());
		// An unlisted marketplace id yields the unknown-country error instead.
		fill(add, "Spain", SELLER_ID, "A1UNKNOWN0000", ACCESS_KEY, SECRET_KEY);
		assertEquals(add.getString(R.string.dialog_message_account_creation_unkown_country_error), errorShown());
		fill(add, "Spain", SELLER_ID, "", ACCESS_KEY, SECRET_KEY);
		// An empty marketplace id is caught before any check, so its dialog can be read at once
		// without waiting.
		assertEquals(add.getString(R.string.dialog_message_input_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(1, accounts().size());
		fill(add, "Spain", SELLER_ID, "A1RKKUPIHCS9HS", ACCESS_KEY, SECRET_KEY);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // while the check runs
		// drainTasks lets the cancelled check run out, so any late result would already be stored.
		drainTasks();
		assertEquals(1, accounts().size()); // a cancelled check stores no account

		// Spain is the stand-in's fourth marketplace of this seller: on the second page (ByNextToken).
		fill(add, "Spain", SELLER_ID, "A1RKKUPIHCS9HS", ACCESS_KEY, SECRET_KEY);
		// Success closes the screen; the given name is kept, and the flag read back is false.
		waitFor(add::isFinishing);
		assertEquals("Spain", account("A1RKKUPIHCS9HS").getAccountname());
		assertFalse(account("A1RKKUPIHCS9HS").getHassellersuspendedlistings());
	}

	@Test
	public void editingReplacesTheAccountAfterValidation() throws Exception {
		ListView list = openAccounts();
		Account old = accounts().get(0);
		// A zone set before editing shows whether the replacement keeps it.
		old.setTimezone("Asia/Tokyo"); // as set in the time zone dialog
		AccountsDataSource source = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		source.openDatabase();
		source.updateAccount(old);
		source.closeDatabase();
		contextAction(row(list, old), R.string.pref_accountlist_edit);
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(String.valueOf(old.getId()), intent.getStringExtra("data"));
		// The edit screen loads the account by that id and fills every field, the secret key
		// included.
		AccountEdit edit = Robolectric.buildActivity(AccountEdit.class, intent).setup().get();
		assertEquals(SELLER_ID, ((EditText) edit.findViewById(R.id.sellerid_text)).getText().toString());
		assertEquals(SECRET_KEY, ((EditText) edit.findViewById(R.id.secretkey_text)).getText().toString());

		((EditText) edit.findViewById(R.id.accountname_text)).setText("Renamed");
		// Saving validates again and, as checked below, stores a new account with a new id in
		// place of the old one, keeping its active flag and zone.
		edit.findViewById(R.id.action_pref_account_save_account_account).performClick();
		waitFor(edit::isFinishing);

		List<Account> all = accounts();
		assertEquals(1, all.size());
		assertEquals("Renamed", all.get(0).getAccountname());
		assertNotEquals(old.getId(), all.get(0).getId());
		assertTrue(all.get(0).getActive());
		assertEquals("Asia/Tokyo", all.get(0).getTimezone());

		// the replaced account's id is gone: the edit screen opened with it again starts empty
		AccountEdit again = Robolectric.buildActivity(AccountEdit.class, intent).setup().get();
		// An id that no longer exists gives a screen with empty fields rather than a failure.
		assertEquals("", ((EditText) again.findViewById(R.id.sellerid_text)).getText().toString());
	}

	@Test
	public void deletingTheActiveAccountLeavesNoClientOfIt() throws Exception {
		Account us = storeAccount("Stand-in US", "A1SELLERUS000", "ATVPDKIKX0DER", "AKSTANDINUS000000001", "StandInUsSecretKey0123456789abcdefABCDEF");
		ListView list = openAccounts();
		// Activating the second account makes the refresh return its two orders.
		row(list, us).performClick();
		assertEquals(Arrays.asList("111-2024001-7300007", "111-2024002-7300014"), refreshOrders());
		// refreshOrders left the orders page showing, so the account page is opened again before
		// the long press.
		openAccounts(root);
		contextAction(row(list, us), R.string.pref_accountlist_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Clearing the stored orders makes the next refresh show only what it fetched.
		MWSSalesApplication.getSharedInstance().getContentResolver().delete(OrderDatabaseProvider.CONTENT_URI, null, null);
		List<String> orders = refreshOrders(); // the first remaining account is made the active one
		assertTrue(orders.contains("302-4711001-5500007"));
		assertFalse(orders.contains("111-2024001-7300007"));
	}

	@Test
	public void deletingAsksFirstThenRemovesTheRow() {
		Account us = storeAccount("Stand-in US", "A1SELLERUS000", "ATVPDKIKX0DER", "AKSTANDINUS000000001", "StandInUsSecretKey0123456789abcdefABCDEF");
		ListView list = openAccounts();
		contextAction(row(list, us), R.string.pref_accountlist_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation title ends with the account name in parentheses, and nothing is deleted
		// until the positive button.
		assertEquals(root.getString(R.string.dialog_titel_delete_account) + " (Stand-in US)", shadowOf(confirm).getTitle());
		assertEquals(2, accounts().size());

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, accounts().size());
		assertEquals(SELLER_ID, accounts().get(0).getSellerid());
		assertEquals(2, list.getAdapter().getCount()); // the account and the "add account" row
	}

	@Test
	public void infoShowsTheStoredAccount() {
		ListView list = openAccounts();
		// The info entry shows the stored fields; booleans appear as the app's true and false
		// strings.
		contextAction(row(list, accounts().get(0)), R.string.pref_accountlist_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(SELLER_ID, text(info, R.id.sellerid));
		assertEquals(MARKETPLACE_ID, text(info, R.id.marketplaceid));
		assertEquals("www.amazon.de", text(info, R.id.domainname));
		assertEquals(root.getString(R.string.text_true), text(info, R.id.active));
		assertEquals(root.getString(R.string.text_false), text(info, R.id.suspended));
		assertEquals("EUR", text(info, R.id.currency));
		assertEquals("Europe/Berlin", text(info, R.id.timezone));
	}

	@Test
	public void timeZoneDialogPreviewsZonesShowsServerTimeAndSaves() throws Exception {
		ListView list = openAccounts();
		// getClient sets activeAccount so that saving a zone can be seen to clear it.
		MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
		contextAction(row(list, accounts().get(0)), R.string.pref_accountlist_timezone);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner zones = (Spinner) dialog.findViewById(R.id.availableID);
		// The spinner starts on the account's own zone.
		assertEquals("Europe/Berlin", zones.getSelectedItem());
		final String processing = root.getString(R.string.text_processing);
		// The server time replaces the processing text once fetched; it must begin with today's
		// date in GMT, in the device's date format, followed by a space.
		waitFor(() -> !processing.equals(text(dialog, R.id.txtCurrentServerTime)));
		java.text.DateFormat day = android.text.format.DateFormat.getDateFormat(root);
		day.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertTrue(text(dialog, R.id.txtCurrentServerTime), text(dialog, R.id.txtCurrentServerTime).startsWith(day.format(new java.util.Date()) + " "));

		// The index comes from TimeZone.getAvailableIDs, which assumes the spinner lists zones in
		// that same order.
		int tokyo = java.util.Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo");
		zones.setSelection(tokyo);
		idle();
		// The label joins the zone's display name with its offset in hours as a decimal, 9.0 for
		// Tokyo.
		assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getDisplayName() + " : GMT 9.0", text(dialog, R.id.timezone));
		// The yes button stores the zone, drops the cached active account and shows a toast.
		dialog.findViewById(R.id.btn_yes).performClick();

		assertEquals("Asia/Tokyo", accounts().get(0).getTimezone());
		assertNull(MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount);
		assertEquals(root.getString(R.string.toast_timezone_change), ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers -------------------------------------------------------------------------------

	private ListView openAccounts() {
		root = startRoot();
		return openAccounts(root);
	}

	private static ListView openAccounts(RootActivity root) {
		// Menu row 4 opens the account page; the shown fragment's view holds the list.
		clickMenuRow(root, 4);
		return (ListView) ((android.support.v4.app.Fragment) root.getActiveFragment()).getView().findViewById(R.id.account_list);
	}

	/** The orders page (menu row 0) refreshed from the marketplace: the order ids then stored. */
	private List<String> refreshOrders() throws Exception {
		// Menu row 0 is the orders page; the ids come back newest first.
		clickMenuRow(root, 0);
		refresh(root);
		return storedIds();
	}

	/**
	 * Finds the row by account id, not by position, and renders a fresh view for it; a missing
	 * account fails the test.
	 */
	private static View row(ListView list, Account account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Account) list.getAdapter().getItem(i)).getId() == account.getId()) return list.getAdapter().getView(i, null, list);
		}
		throw new AssertionError("no row for " + account.getAccountname());
	}

	/** Long-press menu of a row, then the entry with that label. */
	private void contextAction(View row, int label) {
		ContextMenuBuilder menu = new ContextMenuBuilder(root);
		row.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(root.getString(label))) menu.performItemAction(menu.getItem(i), 0);
		}
		idle();
	}

	/**
	 * Fills the five fields of the add screen and presses add, which starts validation; any
	 * waiting is left to the caller.
	 */
	private static void fill(Activity screen, String name, String seller, String marketplace, String access, String secret) {
		((EditText) screen.findViewById(R.id.accountname_text)).setText(name);
		((EditText) screen.findViewById(R.id.sellerid_text)).setText(seller);
		((EditText) screen.findViewById(R.id.marketplaceid_text)).setText(marketplace);
		((EditText) screen.findViewById(R.id.accesskey_text)).setText(access);
		((EditText) screen.findViewById(R.id.secretkey_text)).setText(secret);
		screen.findViewById(R.id.action_pref_account_add_account).performClick();
	}

	/** Waits for the validation's error dialog and returns its message (the dialog is closed). */
	private static String errorShown() throws Exception {
		// The progress dialog of a running check is skipped; only a showing dialog of another kind
		// counts as the result.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		error.dismiss();
		return shadowOf(error).getMessage().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Account account(String marketplace) {
		for (Account a : accounts()) if (a.getMarketplaceid().equals(marketplace)) return a;
		throw new AssertionError("no account on " + marketplace);
	}

	private static Account storeAccount(String name, String seller, String marketplace, String access, String secret) {
		AccountsDataSource source = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		source.openDatabase();
		// Country, currency, locale, domain and zone are fixed US values whatever marketplace is
		// given, and both booleans are false.
		Account a = source.createAccount(name, name, seller, marketplace, access, secret, "US", "USD", "en_US", "www.amazon.com", false, false, "America/New_York");
		source.closeDatabase();
		return a;
	}
}
