/*
 * Checks the order list screen end to end: stored orders shown in day sections, a refresh over
 * several result pages and its cancellation, search, the complex layout that loads item titles in
 * the background, the sort toggle and the background-service hint. Most tests start the root
 * activity, refresh, and choose options items through the inherited menu helper. They then compare
 * the rows the adapter renders with the ids stored through the provider and with the seed file.
 * Work off the main thread is awaited with waitFor, on the list's busy flag or, for item titles,
 * on the loader's thread pool.
 */
package de.cyrilin.mwssales.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.helper.PageChanges;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.Background.OrderItemLoader;
import de.cyrilin.mwssales.Order.OrderAdapter.SectionedListOrderComplexAdapter;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J16 order list, J17 refresh, J18 search, J19 layouts, J20 sort, J27 the background-service hint. */
public class OrderListJobsTest extends OrderTestSupport {

	@Test
	public void listShowsTheStoredOrdersInDaySections() throws Exception {
		// The orders are stored the way the background fetch stores them, with a found-order count
		// of 4, before the activity starts; showing the list must reset that count.
		behindTheGate();
		activeAccount();
		// stored as the background fetch stores them
		OrdersLoaderHelper.getInstance().loadOrderFromInternetWithEmail(null, true, false);
		OrderListFragment.saveLastOrderUpdate();
		MWSSalesApplication.getSharedInstance().getPreferences().edit().putInt(OrderFetchService.FOUND_ORDER_PREF, 4).commit();

		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		final OrderListFragment list = orderList(root);
		// The fragment loads on its own after setup, so the test waits until it is idle and has an
		// adapter.
		waitFor(() -> !list.isBusy() && list.getListAdapter() != null);

		List<String> rows = rows(list.getListView());
		List<String> stored = storedIds();
		assertEquals(set(stored), seedIds(window(2), DEFAULT_STATUSES, ALL_CHANNELS));
		assertTrue(rows.get(0).startsWith(root.getString(R.string.text_last_update)));
		// Two rows beyond the orders: the last-update header and a footer.
		assertEquals(stored.size() + 2, rows.size());
		int sections = 0, left = 0; // a day header "(orders/items) date" heads its day's orders
		// left counts the orders still owed to the current day header, and the header row is
		// itself its day's first order. For "(3/5) date", left becomes 3, drops to 2 on that row
		// and reaches 0 two rows later, as it must when the next header arrives.
		for (int i = 0; i < stored.size(); i++, left--) {
			String row = rows.get(i + 1);
			assertTrue(row, row.contains(stored.get(i)));
			if (row.startsWith("(")) {
				assertEquals(0, left);
				left = Integer.parseInt(row.substring(1, row.indexOf('/')));
				sections++;
			}
		}
		assertEquals(0, left);
		assertTrue(sections >= 2); // 1 to 47 hours old
		assertEquals(0, MWSSalesApplication.getSharedInstance().getPreferences().getInt(OrderFetchService.FOUND_ORDER_PREF, -1));
	}

	@Test
	public void refreshStoresTheFilteredOrdersOfAllPages() throws Exception {
		RootActivity root = startRoot();
		filterPrefs().edit().putString("title_time_intervall", "14")
				.putStringSet("amazon_order_status", new HashSet<String>(DEFAULT_STATUSES)).commit();
		refresh(root);

		Set<String> expected = seedIds(window(14), DEFAULT_STATUSES, ALL_CHANNELS);
		assertTrue(expected.size() > 30); // more than one ListOrders page
		assertEquals(expected, set(storedIds()));
		List<String> rows = rows(orderList(root).getListView());
		assertEquals(expected.size() + 2, rows.size());
		assertTrue(rows.get(0).startsWith(root.getString(R.string.text_last_update)));

		// a page count reported from the loader's thread just as the user cancels the next refresh
		menu(root, 601);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final PageChanges pages = new PageChanges();
		pages.addObserver(orderList(root));
		// The page count is added and announced from a separate thread, as the loader does, after
		// the cancel.
		Thread loader = new Thread(() -> { pages.add(); pages.notification(); });
		loader.start();
		loader.join();
		// join ensures the notification was sent; idle then runs what the list posted to the main
		// thread, and the cancelled dialog must stay closed.
		idle();
		waitFor(() -> !orderList(root).isBusy());
		assertFalse(progress.isShowing());
	}

	@Test
	public void searchNarrowsTheListAndClearingShowsAll() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		ListView lv = orderList(root).getListView();
		int all = lv.getAdapter().getCount();

		SearchView search = (SearchView) menu(root, 602).getActionView();
		search.setQuery("Weber", true);
		waitFor(() -> !orderList(root).isBusy());
		List<String> rows = rows(orderList(root).getListView());
		assertEquals(4, rows.size()); // header, the two orders of Maria Weber, footer
		assertTrue(rows.get(1).contains("302-4711002-5500014") && rows.get(2).contains("302-4711006-5500042"));

		// An empty query is acted on without a submit and restores the unfiltered count taken
		// before the search.
		search.setQuery("", false);
		waitFor(() -> !orderList(root).isBusy());
		assertEquals(all, orderList(root).getListView().getAdapter().getCount());
	}

	@Test
	public void complexLayoutLoadsTheItemTitlesOnce() throws Exception {
		RootActivity root = startRoot();
		filterPrefs().edit().putString("title_time_intervall", "7").commit();
		refresh(root);
		// Item 603 switches the list to the complex layout and saves that choice under
		// OrderViewAdapter.
		menu(root, 603);
		final OrderListFragment list = orderList(root);
		assertTrue(list.getListAdapter() instanceof SectionedListOrderComplexAdapter);
		assertEquals("COMPLEX", MWSSalesApplication.getSharedInstance().getPreferences().getString("OrderViewAdapter", null));

		// a row still loading the last order's titles, bound again to the first order, whose titles are loaded: it keeps the first's
		ListView lv = list.getListView();
		final String processing = root.getString(R.string.text_processing);
		final TextView first = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.subTitle);
		waitFor(() -> !first.getText().toString().equals(processing));
		// The last order row is count - 2, since the footer is last; fresh, it still shows the
		// processing text.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv);
		assertEquals(processing, ((TextView) row.findViewById(R.id.subTitle)).getText().toString());
		// Rebinding that still-loading view to row 1 mimics a recycled row; the late result for
		// the last order must not overwrite it.
		lv.getAdapter().getView(1, row, lv);
		Field loader = SectionedListOrderComplexAdapter.class.getDeclaredField("orderItemLoader");
		loader.setAccessible(true);
		Field pool = OrderItemLoader.class.getDeclaredField("executorService");
		pool.setAccessible(true);
		// The adapter's loader pool is reached by reflection so the test can wait until no task
		// runs or waits, meaning every late result has landed.
		final ThreadPoolExecutor workers = (ThreadPoolExecutor) pool.get(loader.get(list.getListAdapter()));
		waitFor(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
		assertEquals(first.getText().toString(), ((TextView) row.findViewById(R.id.subTitle)).getText().toString());

		// each row twice, as a list binds rows again while it lays out
		final List<TextView> subtitles = new ArrayList<TextView>();
		// Rows 1 to count - 2 skip header and footer; each gets two fresh views.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
			for (int n = 0; n < 2; n++)
				subtitles.add((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.subTitle));
		waitFor(() -> {
			for (TextView t : subtitles) if (t.getText().toString().equals(processing)) return false;
			return true;
		});
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
		// Each stored order must hold as many items as its seed row lists, comma separated, so
		// binding rows twice stored no duplicates.
		for (String id : storedIds())
			assertEquals(id, seed().get(id)[6].split(",").length,
					MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadOrderItems(id).size());
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();
		// subtitles holds two views per row from row 1 on, so index 2 × (row - 1) is that row's
		// first view; its text must split into six parts at blank lines.
		String hartmann = subtitles.get(2 * (rowOf(lv, "302-4711018-5500126") - 1)).getText().toString();
		assertEquals(6, hartmann.split("\n\n").length);

		menu(root, 603);
		assertFalse(orderList(root).getListAdapter() instanceof SectionedListOrderComplexAdapter);
	}

	@Test
	public void sortTurnsThePurchaseDateOrder() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		List<String> newestFirst = storedIds();
		assertTrue(rows(orderList(root).getListView()).get(1).contains(newestFirst.get(0)));

		// The shown cursor is kept to check that the sorted query releases it.
		Cursor shown = ((CursorAdapter) orderList(root).getListAdapter()).getCursor();
		menu(root, 604);
		waitFor(() -> !orderList(root).isBusy());
		assertTrue(rows(orderList(root).getListView()).get(1).contains(newestFirst.get(newestFirst.size() - 1)));
		assertTrue(shown.isClosed()); // the cursor the list showed before is released
		// Read with a true default, so a flag that was never written fails the check.
		assertFalse(MWSSalesApplication.getSharedInstance().getPreferences().getBoolean("OrderSortingFlag", true));

		menu(root, 604);
		waitFor(() -> !orderList(root).isBusy());
		assertTrue(rows(orderList(root).getListView()).get(1).contains(newestFirst.get(0)));
	}

	@Test
	public void serviceHintUntilTickedAway() throws Exception {
		// Starting the root shows the background-service hint as the latest alert.
		ActivityController<RootActivity> controller = startRootController();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals(controller.get().getString(R.string.text_background_service_info_titel),
				Shadows.shadowOf(hint).getTitle().toString());
		((CheckBox) hint.findViewById(R.id.skipInfo)).setChecked(true);
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("checked", MWSSalesApplication.getSharedInstance().getPreferences().getString("skipServiceDialogInfo", null));

		int shown = ShadowDialog.getShownDialogs().size();
		// A pause and resume must not show the hint again once the stored answer is "checked", so
		// the count of shown dialogs stays the same.
		controller.pause().resume();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
