package de.cyrilin.mwssales.Session;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

/** Helpers for the jobs against the backend stand-in: register and sign in through the app's screens, dialogs, menus. */
public abstract class BackendTestBase extends JobTestBase {

	protected static final String EMAIL = "anna@standin.example";
	protected static final String PASSWORD = "secret-1";

	/** Spinners tell their listener of a selection after layout, as on a device (not at once inside setSelection). */
	@Before
	public void spinnersAsOnADevice() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnersBack() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	protected static MWSSalesApplication app() {
		return MWSSalesApplication.getSharedInstance();
	}

	protected static String text(int res) {
		return app().getString(res);
	}

	/** RegistrationActivity step 1 filled in; the action button is not pressed yet. */
	protected static RegistrationActivity registrationForm(String email, String password, String password2, boolean terms) {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.email)).setText(email);
		((EditText) reg.findViewById(R.id.password)).setText(password);
		((EditText) reg.findViewById(R.id.password2)).setText(password2);
		if (terms) reg.findViewById(R.id.check_box_terms).performClick();
		return reg;
	}

	/** A user registered at the stand-in through J4. */
	protected static void register(String email, String password) throws Exception {
		final RegistrationActivity reg = registrationForm(email, password, password, true);
		reg.actionButton.performClick();
		waitFor(() -> reg.newUserAccountCreated);
	}

	/** LoginActivity with the fields filled and the sign-in button pressed. */
	protected static LoginActivity clickSignIn(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Signs in (J2) and returns the intent LoginActivity started. */
	protected static Intent signIn(String email, String password) throws Exception {
		final LoginActivity login = clickSignIn(email, password);
		drainTasks(); // a stored session finishes the screen at once; the sign-in still runs
		assertNull("signed in", dialogMessage()); // a refused sign-in shows its error
		assertTrue(login.isFinishing());
		return nextStarted();
	}

	protected static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The message of the showing info dialog (not a progress dialog), or null. */
	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || d instanceof ProgressDialog || !d.isShowing()) return null;
		CharSequence m = Shadows.shadowOf(d).getMessage();
		return m == null || m.length() == 0 ? null : m.toString();
	}

	/** The showing dialog with that message (another dialog may be on top of it), or null. */
	protected static AlertDialog showing(String message) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The options menu item with that title, as the activity (or the fragment, if given) builds its menu. */
	protected static MenuItem menuItem(SherlockFragmentActivity activity, SherlockFragment fragment, int title) {
		MenuBuilder menu = new MenuBuilder(activity);
		if (fragment == null) activity.onCreateOptionsMenu(menu);
		else fragment.onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(text(title))) return menu.getItem(i);
		throw new AssertionError("no menu item " + text(title));
	}
}
