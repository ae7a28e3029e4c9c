package de.cyrilin.mwssales;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import android.content.ComponentName;
import android.os.AsyncTask;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.Session.Session;

/**
 * Shared set-up of the job tests: the stand-ins, a session behind the licence gate made by the test
 * itself (the stand-in backend always answers expired), the stand-in's DE seller as the active MWS
 * account, and the app's static state cleared after each test (Robolectric keeps classes between tests).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobTestBase {

	/** The stand-in's DE seller (stubs/server/data/sellers.tsv). */
	protected static final String SELLER_ID = "A1SELLERDE000";
	protected static final String MARKETPLACE_ID = "A1PA6795UKMFR9";
	protected static final String ACCESS_KEY = "AKSTANDINDE000000001";
	protected static final String SECRET_KEY = "StandInDeSecretKey0123456789abcdefABCDEF";

	private static final String[][] STATICS = {
		{"Database.Orders.OrdersDataSource", "instance", "dbHelper"},
		{"Database.Accounts.AccountsDataSource", "instance", "dbHelper", "crypt"},
		{"Database.Inventory.InventoryDataSource", "instance", "dbHelper"},
		{"MWSSalesApplication", "preferences", "defaultFolderFilePath", "session"},
		{"Amazon.Reports.ReportConfig", "client", "activeAccount"},
		{"Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig", "client", "activeAccount"},
		{"Amazon.FulfillmentInventory.FulfillmentInventoryConfig", "client", "activeAccount"},
		{"Amazon.Products.backend.MarketplaceWebServiceProductsActiveAccountConfig", "client", "activeAccount"},
		{"Amazon.Orders.helper.OrdersLoaderHelper", "instance"},
		{"Common.History.HistoryInstance", "_instance"},
		{"Common.CommonHTTPClient", "client"},
		{"Inventory.AlarmManager.AlarmManagerInventory", "instance"},
		{"Order.OrderListFragment", "mAdapter", "mCurFilter"},
		{"Shipment.OrderShipmentActivity", "orderItems"},
	};

	@Before
	public void startStandIns() {
		standin.StandInServer.start();
		standin.StandInServer.reset();
		// Android creates the bound order service for RootActivity's bindService; Robolectric is told which binder it hands out.
		OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), OrderFetchService.class), service.onBind(null));
	}

	@After
	public void clearStatics() throws Exception {
		// Work a test started ends inside it: a late task would use the next test's databases.
		drainTasks();
		// Loaders (support library) and pictures run on their own pools, which the AsyncTask barrier does not cover.
		waitForPool("android.support.v4.content.ModernAsyncTask", "THREAD_POOL_EXECUTOR");
		waitForPool("de.cyrilin.mwssales.Common.ImageLoader", "executor");
		for (String[] entry : STATICS) {
			Class<?> c = Class.forName("de.cyrilin.mwssales." + entry[0]);
			for (int i = 1; i < entry.length; i++) {
				Field f = c.getDeclaredField(entry[i]);
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		Field cookies = Class.forName("de.cyrilin.mwssales.Common.CommonHTTPClient").getDeclaredField("cookies");
		cookies.setAccessible(true);
		((java.util.Map<?, ?>) cookies.get(null)).clear();
		Class.forName("de.cyrilin.mwssales.Inventory.InventoryListFragment").getField("mCurFilter").set(null, "");
		Class.forName("de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory").getField("busy").set(null, false);
	}

	/** A non-expired session made by the test itself: tests begin behind the licence gate. */
	protected Session behindTheGate() {
		Session session = new Session("seller@standin.example", "1", "key", "Germany", "none", false);
		MWSSalesApplication.getSharedInstance().setSession(session);
		return session;
	}

	/** The stand-in's DE seller as the active MWS account. */
	protected Account activeAccount() {
		AccountsDataSource accounts = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		accounts.openDatabase();
		Account account = accounts.createAccount("Stand-in DE", "Stand-in Seller", SELLER_ID, MARKETPLACE_ID, ACCESS_KEY,
				SECRET_KEY, "DE", "EUR", "de_DE", "www.amazon.de", false, true, "Europe/Berlin");
		accounts.setActive(account.getId());
		accounts.closeDatabase();
		return account;
	}

	/** The stored MWS accounts. */
	protected static List<Account> accounts() {
		AccountsDataSource source = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		source.openDatabase();
		List<Account> all = source.getAccounts();
		source.closeDatabase();
		return all;
	}

	/** Behind the gate with the active account, RootActivity started as LoginActivity starts it. */
	protected RootActivity startRoot() {
		return startRootController().get();
	}

	/** As startRoot, keeping the controller for a pause, recreate or destroy. */
	protected ActivityController<RootActivity> startRootController() {
		behindTheGate();
		activeAccount();
		ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
		idle();
		return controller;
	}

	/** Runs the main looper until the condition holds (background tasks and the stand-ins run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Waits until the AsyncTasks started so far are done and their results delivered (they run one after the other). */
	protected static void drainTasks() throws Exception {
		final AsyncTask<Void, Void, Void> barrier = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		waitFor(() -> barrier.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Waits until the static thread pool in the named field has no task running or queued. */
	private static void waitForPool(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Clicks a row of the sliding menu's list (RootMenuFragment). */
	protected static void clickMenuRow(SherlockFragmentActivity root, int position) {
		ListView list = ((android.support.v4.app.ListFragment) root.getSupportFragmentManager()
				.findFragmentByTag(RootMenuFragment.RootMenuFragmentTag)).getListView();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
		Robolectric.flushForegroundThreadScheduler();
	}
}
