/*
 * Checks the order actions a user reaches from the order list and its detail views: e-mailing and
 * calling the buyer, exporting the listed orders as CSV, the order detail and its refresh, and the
 * order item detail. Each test starts RootActivity, refreshes the order list, then acts through
 * long presses, menu items or row clicks. Results are checked through the started intents, toasts,
 * dialogs, the exported file and the orders database.
 */
package de.cyrilin.mwssales.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusEnum;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J24 e-mail and J25 call the buyer, J26 CSV export, J28 order detail with its refresh, J32 order item detail. */
public class OrderActionsJobsTest extends OrderTestSupport {

	private static final String KLEIN = "302-4711003-5500021"; // Unshipped, 2 x EL-LADER-30, Jonas Klein
	private static final String BRAUN = "302-4711005-5500035"; // Unshipped, two items, Tim Braun

	@Test
	public void emailTheBuyerFromTheLongPressMenu() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		// Long-press entry 2 must lead to an e-mail chooser for the buyer.
		longPress(root, rowOf(orderList(root).getListView(), KLEIN), 2);
		Intent chooser = Shadows.shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real SENDTO intent as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("jonas.klein@marketplace.standin.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Amazon-ID " + KLEIN, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void callTheBuyerAfterConfirming() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		ListView lv = orderList(root).getListView();
		longPress(root, rowOf(lv, "302-4711001-5500007"), 3); // Pending: no address, so no phone
		assertEquals(root.getString(R.string.order_detail_phone) + ": " + root.getString(R.string.text_not_available), ShadowToast.getTextOfLatestToast());

		longPress(root, rowOf(lv, KLEIN), 3);
		ShadowActivity activity = Shadows.shadowOf(root);
		// No call may start before the confirmation dialog's positive button is pressed.
		assertNull(activity.peekNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:040 5550102"), call.getData());
	}

	@Test
	public void csvExportHoldsTheListedOrdersWithTheirItems() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		OrdersDataSource ds = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		ds.openDatabase();
		Order klein = ds.loadOrderWithAmazonOrderID(KLEIN);
		klein.setBuyerName("Jonas \"Jo\" Klein");
		ds.updateOrder(klein, klein.getId());
		ds.closeDatabase();
		// Menu item 605 writes the export and shares it through a chooser; the file is read back
		// from the SEND intent's stream URI.
		menu(root, 605);
		waitFor(() -> Shadows.shadowOf(root).peekNextStartedActivity() != null);
		Intent send = Shadows.shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> lines = Files.readAllLines(new File(file.getPath()).toPath());

		assertTrue(lines.get(0).startsWith("AmazonID,Name,Date,Status"));
		int exported = 0;
		for (String id : storedIds()) {
			// The seed row's index 3 is the order status and index 6 is its comma-separated items.
			String[] r = seed().get(id);
			String line = null;
			for (String l : lines) if (l.startsWith(id + ",")) line = l;
			if (r[3].equals("Pending")) { // the marketplace gives no address for pending orders; the export leaves them out
				assertNull(line);
				continue;
			}
			exported++;
			assertTrue(line, line.contains("\"" + r[3] + "\""));
			// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
			// number of "(digits/digits/" matches. For example, two items give three pieces, which
			// gives 2, and that must match the seeded item count.
			assertEquals(line, r[6].split(",").length, line.split("\\(\\d+/\\d+/", -1).length - 1);
		}
		// The header plus one line per exported order means no other lines exist.
		assertEquals(exported + 1, lines.size());
		for (String l : lines) if (l.startsWith(KLEIN)) assertTrue(l, l.startsWith(KLEIN + ",\"Jonas \"\"Jo\"\" Klein\","));
		// Guards against the loop passing while exporting almost nothing.
		assertTrue(exported >= 8);
	}

	@Test
	public void detailShowsTheOrderAndRefreshReloadsIt() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		final OrderListDetailFragment detail = openDetail(root, BRAUN);
		String shown = String.join("\n", rows(detail.getListView()));
		String status = root.getString(R.string.order_detail_order_status) + " | " + OrderStatusEnum.UNSHIPPED.translate();
		assertTrue(shown, shown.contains(BRAUN) && shown.contains("Tim Braun") && shown.contains("Gartenstraße 21") && shown.contains(status));
		assertEquals(2, itemRows(detail));

		// the stored order goes stale: another status, its items gone
		OrdersDataSource ds = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		ds.openDatabase();
		Order stale = ds.loadOrderWithAmazonOrderID(BRAUN);
		stale.setOrderStatus(OrderStatusEnum.CANCELED);
		ds.updateOrder(stale, stale.getId());
		for (OrderItem item : ds.loadOrderItems(BRAUN)) ds.deleteOrderItem(item);
		ds.closeDatabase();

		// Item 10 reloads the open order from the marketplace.
		final com.actionbarsherlock.view.MenuItem refresh = menu(root, 10);
		waitFor(() -> refresh.getActionView() == null); // the refresh animation ends with the load
		// The refresh restores both items and the Unshipped status, in the view and in the
		// database.
		assertEquals(2, itemRows(detail));
		assertTrue(String.join("\n", rows(detail.getListView())).contains(status));
		ds.openDatabase();
		assertEquals(OrderStatusEnum.UNSHIPPED, ds.loadOrderWithAmazonOrderID(BRAUN).getOrderStatus());
		assertEquals(2, ds.loadOrderItems(BRAUN).size());
		ds.closeDatabase();
	}

	@Test
	public void itemDetailShowsTheItem() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		OrderListDetailFragment detail = openDetail(root, KLEIN);
		ListView lv = detail.getListView();
		// In this detail, adapter position 1 holds the order's first item.
		OrderItem item = (OrderItem) detail.mAdapter.getItem(1).obj;
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		idle();
		OrderListItemDetail itemDetail = (OrderListItemDetail) root.getSupportFragmentManager().findFragmentByTag(OrderFragment.OrderListItemDetailTag);
		String shown = String.join("\n", rows(itemDetail.getListView()));
		assertTrue(shown, shown.contains(item.getTitle()) && shown.contains("EL-LADER-30") && shown.contains(item.getASIN())
				&& shown.contains(item.getItemPrice().getCurrencyCode() + " " + item.getItemPrice().getAmount()));
		assertEquals(2, item.getQuantityOrdered());
		// The quantity of 2 appears as a cell of its own, between separators.
		assertTrue(shown, shown.contains("| 2 |"));
	}

	private static OrderListDetailFragment openDetail(RootActivity root, String id) throws Exception {
		ListView lv = orderList(root).getListView();
		int position = rowOf(lv, id);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
		final OrderListDetailFragment detail = (OrderListDetailFragment) root.getSupportFragmentManager().findFragmentByTag(OrderFragment.OrderListDetailTag);
		// The detail loads asynchronously; it counts as open only once its adapter has rows.
		waitFor(() -> detail.mAdapter != null && detail.mAdapter.getCount() > 0);
		return detail;
	}

	private static int itemRows(OrderListDetailFragment detail) {
		int items = 0;
		// Counts the adapter entries that carry an object; for BRAUN that is two, matching the
		// order's two items.
		for (int i = 0; i < detail.mAdapter.getCount(); i++) if (detail.mAdapter.getItem(i).obj != null) items++;
		return items;
	}
}
