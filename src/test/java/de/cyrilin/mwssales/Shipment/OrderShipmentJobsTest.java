/*
 * Confirms order shipments through OrderShipmentActivity and checks carrier presets and the
 * shipment history. openOrder fetches an order by id, stores it and opens its detail; shipment
 * takes the detail's send item and builds the screen it starts. After sending, the tests read the
 * shipment history, the fulfilment recorded by MwsStandIn and the refreshed order status.
 * shipmentMenu rebuilds the screen's options menu on each call, so an item's presence reflects the
 * current saved presets.
 */
package de.cyrilin.mwssales.Shipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.History.HistoryInstance;
import de.cyrilin.mwssales.Common.History.HistoryModel;
import de.cyrilin.mwssales.Common.IntentHelper;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Inventory.InventoryTestSupport;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderFragment;
import de.cyrilin.mwssales.Order.OrderListDetailFragment;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J29 confirm a shipment, J30 carrier presets, J31 shipment history. */
public class OrderShipmentJobsTest extends InventoryTestSupport {

	/**
	 * Opens and closes the database on every call, so it can run inside waitFor polls and always
	 * returns the current row.
	 */
	private static Order storedOrder(String amazonId) {
		OrdersDataSource orders = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		orders.openDatabase();
		Order order = orders.loadOrderWithAmazonOrderID(amazonId);
		orders.closeDatabase();
		return order;
	}

	/** The order fetched by its id (as the order-id search does), its detail opened. */
	private static OrderListDetailFragment openOrder(RootActivity root, String amazonId) throws Exception {
		OrdersLoaderHelper.getInstance().loadOrderFromInternet(amazonId, true, true);
		((OrderFragment) root.getActiveFragment()).showDetailView(storedOrder(amazonId));
		idle();
		final OrderListDetailFragment detail = (OrderListDetailFragment) root.getSupportFragmentManager().findFragmentByTag(OrderFragment.OrderListDetailTag);
		// The detail fills its adapter later, so callers would otherwise see an empty list.
		waitFor(() -> detail.mAdapter != null);
		return detail;
	}

	/** The detail's send item: the shipment screen it starts. */
	private static OrderShipmentActivity shipment(RootActivity root) {
		menu(root, 13);
		Intent intent = Shadows.shadowOf(root).getNextStartedActivity();
		assertEquals(OrderShipmentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OrderShipmentActivity.class, intent).setup().get();
	}

	/** The detail's refresh item, until the stored order has the status and the detail shows it (returned). */
	private static String refreshUntil(RootActivity root, final OrderListDetailFragment detail, final String amazonId, final String status) throws Exception {
		// The stored status is awaited first, then the list rows that render it; the detail can
		// only show the new status after the row holds it.
		menu(root, 10);
		waitFor(() -> status.equals(storedOrder(amazonId).getOrderStatus().value()));
		waitFor(() -> String.join("\n", rows(detail.getListView())).contains(storedOrder(amazonId).getOrderStatus().translate()));
		return storedOrder(amazonId).getOrderStatus().translate();
	}

	private static com.actionbarsherlock.view.MenuItem shipmentMenu(OrderShipmentActivity ship, int id) {
		MenuBuilder menu = new MenuBuilder(ship);
		ship.onCreateOptionsMenu(menu);
		// The item is selected only if the menu has it; returning the item, or null, lets a test
		// check whether it is offered.
		if (menu.findItem(id) != null) ship.onOptionsItemSelected(menu.findItem(id));
		idle();
		return menu.findItem(id);
	}

	private static EditText field(Activity ship, int id) {
		return (EditText) ship.findViewById(id);
	}

	/** Picks the entry of the list dialog the activity shows last. */
	private static void pick(String entry) {
		// The list of the latest dialog; each entry equal to the text is clicked, and no match
		// clicks nothing.
		ListView list = (ListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (entry.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
		idle();
	}

	private static List<HistoryModel> history() {
		return HistoryInstance.getInstance().getHistory("SHIPMENT_HISTORY");
	}

	@Test
	public void partOfTheItemsShippedWithCarrierFromTheList() throws Exception {
		RootActivity root = startRoot();
		String id = "302-4711005-5500035"; // SP-PUZZLE-500 x1, BK-KOCH-02 x1
		OrderListDetailFragment detail = openOrder(root, id);
		OrderShipmentActivity ship = shipment(root);
		ListView items = (ListView) ship.findViewById(R.id.listItems);
		// Position 1 is the second item of the order.
		items.performItemClick(null, 1, 1);
		Dialog item = ShadowDialog.getLatestDialog();
		assertEquals("BK-KOCH-02", ((TextView) item.findViewById(R.id.sku)).getText().toString());
		((EditText) item.findViewById(R.id.quantity_to_send)).setText("0");
		item.findViewById(R.id.button_set).performClick();
		ship.findViewById(R.id.list_carrier_button).performClick();
		pick("DHL");
		assertEquals("DHL", field(ship, R.id.carrier_name).getText().toString());
		field(ship, R.id.shipping_method).setText("Paket");
		field(ship, R.id.tracking_nummer).setText("00340434161094042557");
		ship.findViewById(R.id.send_message).performClick();
		waitFor(() -> history().size() == 1);
		assertTrue(history().get(0).getContent().contains("DHL"));
		// The tracking field is emptied once the shipment is sent.
		assertEquals("", field(ship, R.id.tracking_nummer).getText().toString());
		// Four parts separated by '/': a carrier picked from the list fills the first and leaves
		// the second null, while a typed name does the reverse (next test gives
		// "null/<name>/null/<tracking>"); then shipping method and tracking number.
		assertEquals("DHL/null/Paket/00340434161094042557", standin.MwsStandIn.fulfilment(id)); // a carrier of the list goes as its code

		// One of two items sent leaves the order PartiallyShipped, which the detail shows as the
		// shipped text.
		assertEquals(root.getString(R.string.order_detail_order_shipped), refreshUntil(root, detail, id, "PartiallyShipped"));
	}

	@Test
	public void scannedTrackingNumberWithCarrierNameShipsAllThenNothingIsLeft() throws Exception {
		RootActivity root = startRoot();
		String id = "302-4711010-5500070"; // VG-RENNEN x1
		OrderListDetailFragment detail = openOrder(root, id);
		OrderShipmentActivity ship = shipment(root);
		field(ship, R.id.carrier_name).setText("Spedition Meier");
		ship.findViewById(R.id.scan_tracking_barcode).performClick();
		Intent scan = new Intent().putExtra("SCAN_RESULT", "JJD000390007865123").putExtra("SCAN_RESULT_FORMAT", "CODE_128");
		// The scanner's answer is handed in directly with the integrator's request code and the
		// SCAN_RESULT extras.
		ship.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
		assertEquals("JJD000390007865123", field(ship, R.id.tracking_nummer).getText().toString());
		ship.findViewById(R.id.send_message).performClick();
		waitFor(() -> history().size() == 1);
		assertTrue(history().get(0).getContent().contains("Spedition Meier"));
		assertEquals("null/Spedition Meier/null/JJD000390007865123", standin.MwsStandIn.fulfilment(id));
		assertEquals(root.getString(R.string.amazon_key_shipped), refreshUntil(root, detail, id, "Shipped"));

		ship = shipment(root);
		// With every item already shipped the send button is disabled; a click still explains
		// there is nothing to ship.
		assertFalse(ship.findViewById(R.id.send_message).isEnabled());
		ship.findViewById(R.id.send_message).performClick();
		assertEquals(root.getString(R.string.text_nothing_to_ship), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Intent itf = new Intent().putExtra("SCAN_RESULT", "12345678901231").putExtra("SCAN_RESULT_FORMAT", "ITF");
		ship.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, itf);
		// An ITF scan leaves the carrier field showing the same text as the list carrier picked in
		// the first test.
		assertEquals("DHL", field(ship, R.id.carrier_name).getText().toString());
	}

	@Test
	public void carrierPresetsAreSavedLoadedAndDeleted() throws Exception {
		RootActivity root = startRoot();
		openOrder(root, "302-4711006-5500042");
		OrderShipmentActivity ship = shipment(root);
		field(ship, R.id.carrier_name).setText("Hermes");
		field(ship, R.id.shipping_method).setText("Päckchen");
		// Item 401 followed by a slot pick stores the current fields; the first save goes to Slot
		// 2, the next to Slot 5.
		shipmentMenu(ship, 401);
		pick("Slot 2");
		field(ship, R.id.carrier_name).setText("GLS");
		shipmentMenu(ship, 401);
		pick("Slot 5");
		// The presets are kept in preferences under SHIPPING_MEMORY, so a new screen can read
		// them.
		assertTrue(MWSSalesApplication.getSharedInstance().getPreferences().getString("SHIPPING_MEMORY", "").contains("Päckchen"));

		IntentHelper.addObjectForKey(null, "extra_item_list"); // no item list handed over: the screen loads the order's items
		ship = Robolectric.buildActivity(OrderShipmentActivity.class, new Intent()).setup().get(); // presets outlive the screen
		final OrderShipmentActivity loading = ship;
		// Two rows show once the items are loaded: the single item and the carrier form.
		waitFor(() -> ((ListView) loading.findViewById(R.id.listItems)).getAdapter().getCount() == 2); // the item and the carrier form
		assertTrue(ship.findViewById(R.id.send_message).isEnabled());
		// Item 1 fills the fields saved in Slot 2, as the asserts below it show.
		shipmentMenu(ship, 1);
		assertEquals("Hermes", field(ship, R.id.carrier_name).getText().toString());
		assertEquals("Päckchen", field(ship, R.id.shipping_method).getText().toString());
		// After 403 and a Slot 2 pick, item 1 is no longer offered while item 4, titled Slot 5,
		// still is.
		shipmentMenu(ship, 403);
		pick("Slot 2");
		assertEquals(null, shipmentMenu(ship, 1));
		assertEquals("Slot 5", shipmentMenu(ship, 4).getTitle().toString());
		// After 402, item 4 is gone as well.
		shipmentMenu(ship, 402);
		assertEquals(null, shipmentMenu(ship, 4));
	}

	@Test
	public void historyListsTheShipmentsUntilCleaned() throws Exception {
		RootActivity root = startRoot();
		openOrder(root, "302-4711006-5500042"); // BK-KOCH-02 x1, to Maria Weber
		OrderShipmentActivity ship = shipment(root);
		field(ship, R.id.carrier_name).setText("DPD");
		ship.findViewById(R.id.send_message).performClick();
		waitFor(() -> history().size() == 1);
		shipmentMenu(ship, 404);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = (ListView) Shadows.shadowOf(dialog).getView();
		assertEquals(1, entries.getAdapter().getCount());
		// texts gathers the row view's texts, so the check covers name, order id and carrier
		// together.
		String row = texts(entries.getAdapter().getView(0, null, entries), new StringBuilder()).toString();
		assertTrue(row, row.contains("Maria Weber") && row.contains("302-4711006-5500042") && row.contains("DPD"));
		// 405 empties the shipment history.
		shipmentMenu(ship, 405);
		assertEquals(0, history().size());
	}
}
