/*
 * Drives the sign-in screen and its neighbours through their real views, menus and dialogs against
 * the backend reached through BackendStandIn. Each test builds LoginActivity or
 * RegistrationActivity with Robolectric, fills fields, clicks, and then reads toasts, dialog
 * messages, the next started intent and the stored Session. register and signIn from
 * BackendTestBase are the usual setup; signIn itself asserts the screen finished without an error
 * dialog. Tests whose work runs in the background poll with waitFor until a dialog or field shows
 * the outcome.
 */
package de.cyrilin.mwssales.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import de.cyrilin.mwssales.Common.CountryXMLReader;
import de.cyrilin.mwssales.ContactActivity;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.UserAccount.ChangePasswordAsync;

/** J1 auto-login, J2 sign in, J3 password recovery, J4 create user account, J6 contact form, J7 web pages. */
public class LoginJobsTest extends BackendTestBase {

	@Test
	public void launcherWithoutSessionShowsTheLoginForm() {
		// No session has been stored here, so the form must stay up: button visible, email empty,
		// no activity started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText email = (EditText) login.findViewById(R.id.email);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
		assertTrue(email.isShown());
		assertEquals("", email.getText().toString());
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void storedSessionGoesStraightToRoot() {
		behindTheGate();
		// Emptying the in-memory session leaves only the stored one, so the forward to
		// RootActivity rests on what was written.
		app().setSession(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedOutSessionShowsTheFormWithItsEmail() {
		Session session = behindTheGate();
		session.logout();
		Session.write(session); // as the order service's counter writes the session back
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		// After a logout the form stays, but the email field is prefilled with the stored
		// session's name.
		assertEquals(session.getName(), ((EditText) login.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void registeredUserSignsIn() throws Exception {
		register(EMAIL, PASSWORD);
		Intent started = signIn(EMAIL, PASSWORD);
		assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
		Session session = app().getSession();
		assertEquals(EMAIL, session.getName());
		assertNotNull(session.getUid());
		// The account's country and currency come back from the sign-in; register picks the
		// spinner's default, Germany.
		assertEquals("Germany", session.getCountry());
		assertEquals("EUR", session.getCurrency());
		assertTrue("the stand-in answers expired", session.isExpired());
		assertEquals(EMAIL, Session.load().getName());
	}

	@Test
	public void aSecondUserSignedInAfterALogoutActsAsThemselves() throws Exception {
		register(EMAIL, PASSWORD);
		register("ben@standin.example", "secret-2");
		signIn(EMAIL, PASSWORD);
		Session anna = app().getSession();
		// Anna's uid and password are kept in this session so the logout below ends that user's
		// session, not a blank one.
		app().setSession(new Session(EMAIL, anna.getUid(), anna.getPassword(), "Germany", "none", false)); // behind the gate
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		clickMenuRow(root, 8); // logout
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted work, so the logout is complete before the next user signs in.
		idle();

		signIn("ben@standin.example", "secret-2");
		Session ben = app().getSession();
		assertNotEquals(anna.getUid(), ben.getUid());
		assertNotEquals(anna.getPassword(), ben.getPassword());
		// Run with the second user signed in, so only that user's password should change.
		ChangePasswordAsync change = new ChangePasswordAsync(root);
		change.execute("new-pass-2");
		// Runs the background part so get() returns the result at once instead of blocking.
		drainTasks();
		assertTrue(change.get());
		// Both sign-ins must succeed: the first user's password is untouched and the second user's
		// new one is accepted.
		signIn(EMAIL, PASSWORD); // anna's password is unchanged
		signIn("ben@standin.example", "new-pass-2");
	}

	@Test
	public void signInRefusesEmptyFieldsAndShowsTheWrongPasswordError() throws Exception {
		clickSignIn("", PASSWORD);
		// An empty field gives a toast made of the field's label and " ?".
		assertEquals(text(R.string.text_login_email) + " ?", ShadowToast.getTextOfLatestToast());
		clickSignIn(EMAIL, "");
		assertEquals(text(R.string.text_login_password) + " ?", ShadowToast.getTextOfLatestToast());
		// The empty-field checks show toasts only; no alert dialog has appeared.
		assertNull(dialog());

		register(EMAIL, PASSWORD);
		final LoginActivity login = clickSignIn(EMAIL, "wrong");
		waitFor(() -> dialogMessage() != null);
		assertEquals("Wrong e-mail or password", dialogMessage());
		assertFalse(login.isFinishing());
		// A refused sign-in keeps no session and leaves the form open.
		assertNull(app().getSession());
	}

	@Test
	public void passwordRecoveryShowsTheStandInsMessage() throws Exception {
		register(EMAIL, PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// menuItem builds the options menu and picks the item by its title string, which is then
		// handed to the activity as if tapped.
		login.onOptionsItemSelected(menuItem(login, null, R.string.menu_password_recover));
		// The prompt is the latest alert dialog; its email field is filled before the positive
		// button sends the request.
		AlertDialog prompt = dialog();
		((EditText) prompt.findViewById(R.id.editTextDialogEMailInput)).setText(EMAIL);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogMessage() != null);
		assertTrue(dialogMessage(), dialogMessage().startsWith("An e-mail with instructions")
				&& dialogMessage().contains(EMAIL));
	}

	@Test
	public void registrationStep1ChecksTermsAndPasswordsThenCreatesTheAccount() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.register).performClick();
		assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());
		RegistrationActivity reg = registrationForm(EMAIL, PASSWORD, PASSWORD, false);
		Spinner countries = (Spinner) reg.findViewById(R.id.countries);
		List<String> fromXml = CountryXMLReader.getCountries();
		// The country list read from XML has 11 entries, the spinner shows all of them and starts
		// on Germany.
		assertEquals(11, fromXml.size());
		assertEquals(fromXml.size(), countries.getCount());
		assertEquals("Germany", countries.getSelectedItem());

		// Terms not ticked yet, so the terms notice shows instead of a request.
		reg.actionButton.performClick();
		assertEquals(text(R.string.text_click_to_terms_info), dialogMessage());
		((EditText) reg.findViewById(R.id.password2)).setText("other"); // the earlier pair matched
		reg.findViewById(R.id.check_box_terms).performClick();
		reg.actionButton.performClick();
		assertEquals(text(R.string.text_password_repeat) + " ?", dialogMessage());
		// Mismatched passwords leave workflow at 0, i.e. step 1 is not passed.
		assertEquals(0, reg.workflow);

		final RegistrationActivity ok = registrationForm(EMAIL, PASSWORD, PASSWORD, true);
		ok.actionButton.performClick();
		// workflow becomes 1 once the account exists; the flags checked next are set by then.
		waitFor(() -> ok.workflow == 1);
		assertTrue(ok.newUserAccountCreated);
		assertEquals("Germany", ok.sellerRegion);
		signIn(EMAIL, PASSWORD);
	}

	@Test
	public void contactFormRefusesAnInvalidEmailAndSendsTheMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(menuItem(login, null, R.string.menu_www_contact_us));
		// The contact screen is built from the intent the menu item started, as the system would
		// launch it.
		final ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, nextStarted()).setup().get();
		((EditText) contact.findViewById(R.id.email)).setText("not-an-address");
		((EditText) contact.findViewById(R.id.message)).setText("Hello there");
		contact.findViewById(R.id.send_message).performClick();
		assertEquals(text(R.string.contact_formular_email) + " ?", ShadowToast.getTextOfLatestToast());
		// The invalid address is refused before anything is sent.
		assertTrue(standin.BackendStandIn.contactMessages().isEmpty());

		((EditText) contact.findViewById(R.id.name)).setText("Anna");
		((EditText) contact.findViewById(R.id.email)).setText(EMAIL);
		((EditText) contact.findViewById(R.id.subject)).setText("Question");
		contact.findViewById(R.id.send_message).performClick();
		waitFor(() -> dialogMessage() != null);
		assertEquals(text(R.string.contact_formular_recveived), dialogMessage());
		// The first message received carries each form field under its own key.
		Map<String, String> sent = standin.BackendStandIn.contactMessages().get(0);
		assertEquals("Anna", sent.get("name"));
		assertEquals(EMAIL, sent.get("email"));
		assertEquals("Question", sent.get("subject"));
		assertEquals("Hello there", sent.get("message"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the received notice closes the contact screen.
		assertTrue(contact.isFinishing());
	}

	@Test
	public void featureAndPricingMenusOpenTheWebPages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(menuItem(login, null, R.string.menu_www_feature));
		Intent feature = nextStarted();
		// Both pages open as ACTION_VIEW intents whose data is the URL text from the string
		// resources.
		assertEquals(Intent.ACTION_VIEW, feature.getAction());
		assertEquals(text(R.string.www_feature), feature.getDataString());
		login.onOptionsItemSelected(menuItem(login, null, R.string.menu_www_pricing));
		assertEquals(text(R.string.www_pricing), nextStarted().getDataString());
	}
}
