/*
 * Checks rules in the app's own helpers that the jobs depend on. The secret key is stored
 * encrypted and read back in plain form. A tab-separated listings report with quotes in its titles
 * is imported row by row. The order-id field keeps digits only and formats them. The quantity and
 * price fields accept only their numbers. A session restored after a simulated restart still signs
 * backend calls. The type helper sends real key events, so the key listener and input filters run
 * as they do on a device.
 */
package de.cyrilin.mwssales.Common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;

import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Common.Validation.AmazonIDKeyListener;
import de.cyrilin.mwssales.Common.Validation.AmazonIDTextWatcher;
import de.cyrilin.mwssales.Common.Validation.Filter.PriceNumericRangeFilter;
import de.cyrilin.mwssales.Common.Validation.Filter.QuantityNumericRangeFilter;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.LoginActivity;
import de.cyrilin.mwssales.Session.Session;
import de.cyrilin.mwssales.UserAccount.GetExpireDateAsync;

/** The rules of the app's own helpers that the jobs rest on. */
public class CommonRulesTest extends JobTestBase {

	@Test
	public void theSecretKeyIsStoredEncryptedAndReadBackEqual() {
		Account account = activeAccount();
		AccountsDataSource accounts = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		// A raw query skips the data source's decoding and returns the column exactly as stored.
		Cursor raw = accounts.openDatabase().rawQuery("select secretkey from accounts", null);
		raw.moveToFirst();
		// Only checks that the plain key does not appear in the stored value. Nothing is claimed
		// about the stored form.
		assertFalse(raw.getString(0).contains(SECRET_KEY));
		raw.close();
		// Reading through the data source gives back the original key.
		assertEquals(SECRET_KEY, accounts.getActiveAccount().getSecretkey());
		// the edit-account screen stores through updateAccount
		account.setSecretkey("EditedSecretKey/+=0123456789abcdefABCDEF");
		accounts.updateAccount(account);
		assertEquals("EditedSecretKey/+=0123456789abcdefABCDEF", accounts.loadAccount(account.getId()).getSecretkey());
		accounts.closeDatabase();
	}

	@Test
	public void aListingsReportWithQuotesInTitlesImportsRowByRow() throws Exception {
		behindTheGate();
		File file = File.createTempFile("listings", ".txt");
		String[] titles = {"Puzzle \"Alpenpanorama\" 500 Teile", "12\" Single \"Leipzig\", Vinyl"};
		// Written as ISO-8859-1, the encoding in which the downloaded reports are read.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1")) {
			// Four named columns plus 23 tabs make 27 columns, the width of a listings report row.
			w.write("item-name\titem-description\tlisting-id\tseller-sku" + tabs(23) + "\n");
			// Seven fields, then 19 padding tabs, then DEFAULT gives 7 + 19 + 1 = 27 columns,
			// matching the header.
			w.write(titles[0] + "\t\t0917SI00008\tSP-PUZZLE-500\t11.99\t30\t2024-01-02 10:00:00 UTC" + tabs(19) + "\tDEFAULT\n");
			w.write(titles[1] + "\t\t0917SI00010\tMU-LEIPZIG-U\t6.50\t3\t2024-01-01 10:00:00 UTC" + tabs(19) + "\tDEFAULT\n");
		}
		ReportInfo info = new ReportInfo();
		info.setReportType("_GET_MERCHANT_LISTINGS_DATA_");
		// writeCVSToDB returns true when the file was imported.
		assertTrue(CVSFileFactory.getInstance().writeCVSToDB(file.getPath(), info, true));

		InventoryDataSource inventory = MWSSalesApplication.getSharedInstance().getInventoryDataSource();
		inventory.openDatabase();
		// The do-while reads before any move, so it relies on getInventory1 returning a cursor
		// that is already on its first row.
		Cursor rows = inventory.getInventory1();
		List<String> names = new ArrayList<String>();
		do {
			names.add(rows.getString(rows.getColumnIndexOrThrow("item_name")) + "|" + rows.getString(rows.getColumnIndexOrThrow("seller_sku")));
		} while (rows.moveToNext());
		rows.close();
		inventory.closeDatabase();
		// Both titles must come back unchanged, quotes and comma included, one row each and in
		// file order.
		assertEquals(Arrays.asList(titles[0] + "|SP-PUZZLE-500", titles[1] + "|MU-LEIPZIG-U"), names);
	}

	@Test
	public void theOrderIdFieldTakesDigitsAndFormatsThemTo19Chars() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		// as the order filter wires its search field
		field.setKeyListener(AmazonIDKeyListener.getInstance());
		field.addTextChangedListener(AmazonIDTextWatcher.getInstance());
		// The letters are rejected by the key listener and the watcher inserts the dashes. The 17
		// digits 30247110015500007 become 302-4711001-5500007, 19 characters.
		type(field, "302a4711b001-5500007");
		assertEquals("302-4711001-5500007", field.getText().toString());
		// Once the field is full, further digits are rejected.
		type(field, "12");
		assertEquals("302-4711001-5500007", field.getText().toString());
		// setText skips the key listener, but the watcher still formats the text. Of 19 digits
		// only the first 17 are kept, so the trailing 99 is dropped.
		field.setText("3024711001550000799");
		assertEquals("302-4711001-5500007", field.getText().toString());
	}

	@Test
	public void quantityAndPriceFieldsTakeOnlyTheirNumbers() {
		EditText quantity = new EditText(RuntimeEnvironment.getApplication());
		// Accepts whole numbers from 0 to 999999.
		quantity.setFilters(new InputFilter[] { new QuantityNumericRangeFilter(0, 999999) });
		type(quantity, "-12a"); // no sign, no letters
		assertEquals("12", quantity.getText().toString());

		EditText price = new EditText(quantity.getContext());
		price.setFilters(new InputFilter[] { new PriceNumericRangeFilter() });
		price.setText("1,234.50"); // the formatted price the detail sets as a whole
		assertEquals("1,234.50", price.getText().toString());
		price.setText("");
		// Appended one character at a time, so each passes the filter on its own. The comma is
		// taken as the decimal separator, the third decimal 9 is refused, and x is refused, which
		// leaves 19,99.
		for (String c : new String[] {"1", "9", ",", "9", "9", "9", "x"}) price.getText().append(c);
		assertEquals("19,99", price.getText().toString());
	}

	@Test
	public void afterARestartTheStoredSessionSignsTheBackendCalls() throws Exception {
		// registered as the registration screen does it, with its own client; then a real sign-in
		HttpPost register = new HttpPost("https://www.shop-helper.example/php/includes/webservices/v1/MobileSellerWebservices.php/register");
		register.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("email", "restart@standin.example"),
				new BasicNameValuePair("p", HttpPhpHelper.generateHash("secret1")), new BasicNameValuePair("country", "Germany"))));
		// Consuming the entity releases the connection.
		EntityUtils.consume(new DefaultHttpClient().execute(register).getEntity());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("restart@standin.example");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		// Signing in through the real login screen fills the shared client and stores the session.
		login.findViewById(R.id.btnLogin).performClick();
		// The login activity finishing marks the end of sign-in.
		waitFor(() -> login.isFinishing());

		// a new process: no client and no cookies, only the stored session
		Field client = CommonHTTPClient.class.getDeclaredField("client"), cookies = CommonHTTPClient.class.getDeclaredField("cookies");
		client.setAccessible(true);
		cookies.setAccessible(true);
		client.set(null, null);
		((Map<?, ?>) cookies.get(null)).clear();
		// The session read back from storage becomes the only credential left for the calls that
		// follow.
		MWSSalesApplication.getSharedInstance().setSession(Session.load());

		// the expiry check (service and account page) on another backend host than the sign-in
		GetExpireDateAsync expire = new GetExpireDateAsync(MWSSalesApplication.getSharedInstance(), false);
		expire.execute();
		// Once the task is FINISHED, get() returns its result without blocking.
		waitFor(() -> expire.getStatus() == AsyncTask.Status.FINISHED);
		// No error message and a true result mean the backend accepted the restored session.
		assertNull(expire.getErrorMessage());
		assertTrue(expire.get());
		assertTrue(MWSSalesApplication.getSharedInstance().getSession().isExpired()); // the licence check stays in force
	}

	/**
	 * Returns n tab characters, used to pad rows out to the report's column count.
	 */
	private static String tabs(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append('\t');
		return b.toString();
	}

	/** Types the text key by key, as the soft keyboard's key events reach the field. */
	private static void type(EditText field, String text) {
		// Focus and a caret at the end make each key append to the existing text.
		field.requestFocus();
		field.setSelection(field.getText().length());
		for (char c : text.toCharArray()) {
			// Maps '-' to KEYCODE_MINUS, digits as offsets from KEYCODE_0 and letters as offsets
			// from KEYCODE_A. Only '-', digits and lowercase a-z map to their own keys.
			int code = c == '-' ? KeyEvent.KEYCODE_MINUS : Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
			// A down and an up event together make one key press.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}
}
