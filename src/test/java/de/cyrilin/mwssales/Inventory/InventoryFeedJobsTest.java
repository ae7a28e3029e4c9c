/*
 * Tests the inventory dialogs that send feeds to the marketplace: price, quantity and promotion
 * price, from the product detail and from an order item. After each change, the stored row, the
 * record returned by standIn and the detail list are checked. HeldPicture shadows
 * ImageHelper.getBytes so that a latch can block the picture loaders in mid-encoding, which lets a
 * price change run before the picture is stored. Encoder calls the real method past that shadow.
 * Refused feeds, from empty input or a replaced secret key, must show the matching error and leave
 * price and quantity as they were.
 */
package de.cyrilin.mwssales.Inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Amazon.Reports.ReportConfig;
import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderFragment;
import de.cyrilin.mwssales.Order.OrderListItemDetail;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J44 change price, J45 change quantity (inventory detail and order item detail), J46 promotion price; rejected feeds. */
public class InventoryFeedJobsTest extends InventoryTestSupport {

	/** Holds the picture loaders where they encode a picture to store it (ImageHelper.getBytes) until released; in robolectric.properties, so that all tests share one sandbox and one stand-in. */
	@Implements(ImageHelper.class)
	public static class HeldPicture {
		/**
		 * A count of zero lets await return at once, so pictures pass straight through until hold
		 * arms the latch.
		 */
		static CountDownLatch release = new CountDownLatch(0);
		/**
		 * Counts the getBytes calls entered since the last hold; each of them then waits on the
		 * latch.
		 */
		static final AtomicInteger held = new AtomicInteger();

		@Implementation
		protected static byte[] getBytes(Bitmap bitmap) throws InterruptedException {
			held.incrementAndGet();
			release.await();
			return reflector(Encoder.class).getBytes(bitmap);
		}

		/**
		 * Arms a fresh latch of one, so a single countDown frees every blocked loader at once; it
		 * must run before openFirstProduct starts the loaders.
		 */
		static void hold() {
			held.set(0);
			release = new CountDownLatch(1);
		}
	}

	@ForType(ImageHelper.class)
	interface Encoder {
		@Static @Direct
		byte[] getBytes(Bitmap bitmap);
	}

	/**
	 * Menu ids offset from Menu.FIRST by 0, 1 and 8 respectively.
	 */
	private static final int PRICE = com.actionbarsherlock.view.Menu.FIRST, QUANTITY = PRICE + 1, PROMOTION = PRICE + 8;
	private RootActivity root;

	/** The app started, the stand-in's listings imported, the detail of the first row (BK-GARTEN-01) opened. */
	private InventoryDetail openFirstProduct() throws Exception {
		root = startRoot();
		importListings();
		ListView lv = openInventory(root).getListView();
		// Position 1 is clicked because the first product row comes after the row at position 0.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		idle();
		return (InventoryDetail) root.getSupportFragmentManager().findFragmentByTag(InventoryFragment.InventoryDetailTag);
	}

	private static String fields(InventoryDetail detail) {
		// Joins the detail rows into one string for contains checks.
		return String.join("\n", rows((ListView) detail.getView().findViewById(R.id.listDetailView)));
	}

	/** Types the text into the latest input dialog and presses OK. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The input dialog's content view is the EditText itself.
		EditText input = (EditText) Shadows.shadowOf(dialog).getView();
		input.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void priceChangeReachesTheMarketplaceAndTheList() throws Exception {
		HeldPicture.hold();
		final InventoryDetail detail = openFirstProduct();
		// Three loader calls are blocked, so the price change runs while the picture is still not
		// stored.
		waitFor(() -> HeldPicture.held.get() == 3); // the loader's three threads, the first row's picture among them
		menu(root, PRICE);
		EditText input = (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The dialog opens filled with the current price.
		assertEquals("22.50", input.getText().toString());
		// A comma separator is accepted and stored as "19.90".
		answer("19,90");
		drainTasks(); // the feed task is done before the rows are read
		HeldPicture.release.countDown();
		// The pictures are released only after the feed has finished; the picture write that
		// follows must not bring back the old price of 22.50.
		waitFor(() -> stored("BK-GARTEN-01").getImage() != null);
		assertEquals("19.90", stored("BK-GARTEN-01").getPrice());
		// The record starts with price and quantity: the new 19.90 and the unchanged 14.
		assertTrue(standIn("BK-GARTEN-01").startsWith("19.90 14 "));
		assertTrue(fields(detail).contains("EUR 19.90"));
	}

	@Test
	public void rejectedFeedShowsTheErrorAndKeepsThePrice() throws Exception {
		openFirstProduct();
		menu(root, QUANTITY);
		answer("");
		drainTasks();
		// An empty quantity produces the quantity feed error.
		assertEquals(root.getString(R.string.error_xml_feed_quantity), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		menu(root, PRICE);
		answer(""); // refused by the marketplace
		drainTasks();
		assertEquals(root.getString(R.string.error_xml_feed_price), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		menu(root, QUANTITY);
		// The two refused feeds left the quantity at 14, which the next dialog shows.
		assertEquals("14", ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answer("20");
		drainTasks();
		assertEquals("22.50", stored("BK-GARTEN-01").getPrice());
		// Quantity 20 is sent with the price still at 22.50.
		assertTrue(standIn("BK-GARTEN-01").startsWith("22.50 20 "));
		AccountsDataSource accounts = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		accounts.openDatabase();
		Account account = accounts.getActiveAccount();
		// A replaced secret key, saved and followed by a client reset, makes the next price feed
		// be refused; the price must then stay 22.50 in the row and in the record.
		account.setSecretkey("RevokedSecretKey");
		accounts.updateAccount(account);
		accounts.closeDatabase();
		ReportConfig.resetClient(); // as after an account edit
		menu(root, PRICE);
		answer("9.99");
		drainTasks();
		assertEquals(root.getString(R.string.error_xml_feed_price), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("22.50", stored("BK-GARTEN-01").getPrice());
		assertTrue(standIn("BK-GARTEN-01").startsWith("22.50 "));
	}

	@Test
	public void quantityChangeIsLimitedAndReachesTheMarketplace() throws Exception {
		HeldPicture.hold();
		final InventoryDetail detail = openFirstProduct(); // taken before its picture is stored
		HeldPicture.release.countDown();
		waitFor(() -> stored("BK-GARTEN-01").getImage() != null);
		menu(root, QUANTITY);
		EditText input = (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("999999");
		// A seventh digit appended to six is dropped.
		input.append("9");
		assertEquals("999999", input.getText().toString()); // more than 999999 cannot be typed
		answer("20");
		drainTasks(); // the feed task is done before the rows are read
		assertEquals("20", stored("BK-GARTEN-01").getQuantity());
		// The quantity change must not clear the picture stored before it.
		assertNotNull(stored("BK-GARTEN-01").getImage());
		assertTrue(standIn("BK-GARTEN-01").startsWith("22.50 20 "));
		assertTrue(fields(detail).contains("20"));
	}

	@Test
	public void quantityChangeFromTheOrderItem() throws Exception {
		root = startRoot();
		importListings();
		List<OrderItem> items = new OrderItemLoaderHelper().loadOrderItems("302-4711006-5500042");
		OrderFragment orders = (OrderFragment) root.getActiveFragment();
		// The order list shows the detail of the first item of that order, which must be
		// BK-KOCH-02.
		orders.showDetailItemView(items.get(0));
		idle();
		final OrderListItemDetail detail = (OrderListItemDetail) root.getSupportFragmentManager().findFragmentByTag(OrderFragment.OrderListItemDetailTag);
		assertEquals("BK-KOCH-02", detail.product.getSeller_sku());
		// Here menu item 2 opens the quantity dialog, as the quantity error asserted below shows.
		menu(root, 2);
		EditText input = (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("1000000");
		// Unlike the dropped seventh digit above, seven digits set at once are refused whole,
		// leaving the field empty.
		assertEquals("", input.getText().toString()); // more than 999999 is refused
		answer("5");
		drainTasks(); // the feed task is done before the rows are read
		assertEquals("5", stored("BK-KOCH-02").getQuantity());
		assertTrue(standIn("BK-KOCH-02").startsWith("14.99 5 "));
		String shown = String.join("\n", rows(detail.getListView()));
		// A detail row reads "label | value | ", so the quantity label followed by 5 proves the
		// list was refreshed.
		assertTrue(shown, shown.contains(root.getString(R.string.inventory_detail_quantity) + " | 5 | "));
		menu(root, 2);
		answer(""); // empty: the feed's error, and 5 stays everywhere
		drainTasks();
		assertEquals(root.getString(R.string.error_xml_feed_quantity), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shown = String.join("\n", rows(detail.getListView()));
		assertTrue(shown, shown.contains(root.getString(R.string.inventory_detail_quantity) + " | 5 | "));
		assertEquals("5", stored("BK-KOCH-02").getQuantity());
		assertTrue(standIn("BK-KOCH-02").startsWith("14.99 5 "));
		menu(root, 2);
		assertEquals("5", ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		menu(root, 0); // WWW: the item's page (J51)
		assertEquals("http://www.amazon.de/dp/B00SI00002", Shadows.shadowOf(root).getNextStartedActivity().getDataString());
	}

	@Test
	public void promotionPriceIsSentForTheChosenDays() throws Exception {
		openFirstProduct();
		// The framework's clock stands still here: set it just after the app's, as a device's runs on while the picker is built.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5000);
		menu(root, PROMOTION);
		final Dialog wizard = ShadowDialog.getLatestDialog();
		DatePicker days = (DatePicker) wizard.findViewById(R.id.pickerdate);
		// The promotion starts two days from today and stops five days from today.
		LocalDate start = LocalDate.now().plusDays(2), stop = LocalDate.now().plusDays(5);
		days.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
		// Each press of set moves the wizard one step: start date, then stop date, then price.
		wizard.findViewById(R.id.set).performClick();
		LocalDate before = start.minusDays(1); // before the start: refused
		days.updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
		wizard.findViewById(R.id.set).performClick();
		// A stop date before the start shows the invalid-promotion message and leaves the wizard
		// on the stop step.
		assertEquals(root.getString(R.string.dialog_message_promotion_price_invalide),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		days.updateDate(stop.getYear(), stop.getMonthValue() - 1, stop.getDayOfMonth());
		wizard.findViewById(R.id.set).performClick();
		EditText price = (EditText) wizard.findViewById(R.id.priceSetup);
		// The price step opens filled with the current price.
		assertEquals("22.50", price.getText().toString());
		price.setText("17,99");
		wizard.findViewById(R.id.set).performClick();
		waitFor(() -> !wizard.isShowing());
		// The record holds price, quantity, promotion price, then the start and the day after the
		// stop as UTC midnights, so the whole stop day is included: a stop on the 10th is sent as
		// the 11th at 00:00Z.
		assertEquals("22.50 14 17.99 " + start.atStartOfDay().toInstant(ZoneOffset.UTC) + " "
				+ stop.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC), standIn("BK-GARTEN-01"));
	}
}
