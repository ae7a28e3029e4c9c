/*
 * Tests the sliding menu of RootActivity and the gates around it: page switching, the home toggle,
 * logout, the exit question, the expiry notice and opening a page from a notification. PAGES lists
 * the fragment class for each menu row, and content reads whatever fragment sits in the content
 * frame, so each test clicks or calls in and compares the class there. Logout and the
 * expired-session case go through real sign-in helpers from BackendTestBase, while the others
 * start from startRoot. Dialog answers are pressed on the latest dialog and followed by idle, so
 * their posted work has run before the assertions.
 */
package de.cyrilin.mwssales.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import de.cyrilin.mwssales.Graph.GraphFragment;
import de.cyrilin.mwssales.Help.HelpFragment;
import de.cyrilin.mwssales.Info.InfoFragment;
import de.cyrilin.mwssales.Inventory.InventoryFragment;
import de.cyrilin.mwssales.Order.OrderFragment;
import de.cyrilin.mwssales.Preferences.AccountManager.AccountManagerFragment;
import de.cyrilin.mwssales.Preferences.GlobalPreferenceFragment;
import de.cyrilin.mwssales.ProductSearch.ProductSearchMainFragment;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** The sliding menu and the session gates: J8 logout, J9 exit, J10 expiry gate, J73 deep link. */
public class NavigationTest extends BackendTestBase {

	/**
	 * Indexed by menu row: row 0 is the order page and row 7 help; row 8, logout, has no page.
	 */
	private static final Class<?>[] PAGES = {OrderFragment.class, InventoryFragment.class, GraphFragment.class,
			ProductSearchMainFragment.class, AccountManagerFragment.class, GlobalPreferenceFragment.class,
			InfoFragment.class, HelpFragment.class};

	private static Fragment content(RootActivity root) {
		return root.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void eachMenuRowShowsItsPage() {
		RootActivity root = startRoot();
		assertEquals(OrderFragment.class, content(root).getClass());
		// page = row % 8 visits rows 1 to 7 and then row 8 maps to page 0, so the loop also checks
		// switching back to the starting order page.
		for (int row = 1; row <= PAGES.length; row++) {
			int page = row % PAGES.length;
			clickMenuRow(root, page);
			Fragment shown = content(root);
			assertEquals(PAGES[page], shown.getClass());
			// Added with a view means the fragment was really shown, not only created.
			assertTrue(PAGES[page].getSimpleName(), shown.isAdded() && shown.getView() != null);
			assertEquals(shown, root.getActiveFragment());
		}
	}

	@Test
	public void homeButtonOpensAndClosesTheMenu() {
		ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
		// Without an accelerometer the activity would have no sensor to listen to.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // a device that tells its orientation
		ActivityController<RootActivity> controller = startRootController();
		RootActivity root = controller.get();
		ActionMenuItem home = new ActionMenuItem(root, 0, android.R.id.home, 0, 0, "home");
		assertFalse(root.getSlidingMenu().isMenuShowing());
		root.onOptionsItemSelected(home);
		assertTrue(root.getSlidingMenu().isMenuShowing());
		root.onOptionsItemSelected(home);
		assertFalse(root.getSlidingMenu().isMenuShowing());
		// While running, the activity holds exactly one sensor listener; after destroy it must
		// hold none.
		assertEquals(1, sensors.getListeners().size()); // the menu width follows the orientation
		controller.pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void logoutRowAsksThenEndsTheSession() {
		RootActivity root = startRoot();
		clickMenuRow(root, 8);
		assertEquals(text(R.string.dialog_message_logout), dialogMessage());
		// The page stays as it was while the question is open.
		assertEquals(OrderFragment.class, content(root).getClass());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes the stored session and marks the app logged out before LoginActivity
		// starts.
		assertNull(Session.load());
		assertFalse(app().isLogged());
		assertTrue(root.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// the session gate: RootActivity opened again sends back to the login
		assertTrue(Robolectric.buildActivity(RootActivity.class).setup().get().isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backOnTheFirstPageAsksToExit() {
		RootActivity root = startRoot();
		root.onBackPressed();
		assertEquals(text(R.string.dialog_finish_app_message), dialogMessage());
		// "Yes" ends the process (System.exit); "No" keeps the app.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Answering no leaves the root activity running.
		assertFalse(root.isFinishing());
	}

	@Test
	public void expiredLoginShowsTheExpireMessageAndMenuRowsDoNotSwitch() throws Exception {
		register(EMAIL, PASSWORD);
		// A sign-in yields a session the backend reports as expired, so the root shows the expiry
		// notice.
		Intent started = signIn(EMAIL, PASSWORD);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, started).setup().get();
		idle();
		String expired = text(R.string.dialog_expire_message);
		// showing finds the notice even under another dialog; its neutral button dismisses it.
		showing(expired).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(showing(expired));
		// While expired, tapping a row keeps the order page and brings the notice back.
		clickMenuRow(root, 1);
		assertEquals(OrderFragment.class, content(root).getClass());
		assertNotNull(showing(expired));
	}

	@Test
	public void loginWithServiceArgOpensTheOrdersOrInventoryPage() {
		ActivityController<RootActivity> controller = startRootController();
		// Inventory goes first so each pass changes the page, since the root starts on the order
		// page.
		for (String arg : new String[] {"inventory", "order"}) {
			Intent notification = new Intent(app(), LoginActivity.class).putExtra("SERVICE_ARG", arg);
			Robolectric.buildActivity(LoginActivity.class, notification).setup();
			Intent started = nextStarted();
			assertEquals(arg, started.getStringExtra("SERVICE_ARG"));
			// SINGLE_TOP lets a running root receive the intent through onNewIntent instead of a
			// second copy.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
			controller.newIntent(started);
			idle();
			assertEquals(arg.equals("order") ? OrderFragment.class : InventoryFragment.class,
					content(controller.get()).getClass());
		}
		// a notification tapped while the app is not running
		Intent coldStart = new Intent(app(), RootActivity.class).putExtra("SERVICE_ARG", "inventory");
		// A root started fresh with the extra opens on the inventory page directly.
		assertEquals(InventoryFragment.class, content(Robolectric.buildActivity(RootActivity.class, coldStart).setup().get()).getClass());
	}
}
