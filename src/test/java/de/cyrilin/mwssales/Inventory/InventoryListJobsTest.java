/*
 * Exercises the inventory list after importListings has filled the store. The tests cover rows
 * with pictures and their stored copies, text search with its history dialog, and a barcode result
 * passed back through onActivityResult. They also cover sorting by name in both directions, the
 * product detail with its web page, and the content provider's update, insert and delete. Most
 * checks poll with waitFor, because filtering, sorting, picture loading and provider changes reach
 * the list later than the calls that start them. Products are read from row 1, and an empty result
 * has no rows at all.
 */
package de.cyrilin.mwssales.Inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.google.zxing.integration.android.IntentIntegrator;

import de.cyrilin.mwssales.Common.History.HistoryInstance;
import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.Database.Inventory.Provider.InventoryProvider;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J33 inventory list, J34 search with history, J35 barcode search, J36 sort, J43 product detail, J51 the product page, J76 the provider. */
public class InventoryListJobsTest extends InventoryTestSupport {

	@Test
	public void listShowsRowsWithImagesAndQuantityBadges() throws Exception {
		RootActivity root = startRoot();
		importListings();
		final ListView lv = openInventory(root).getListView();
		List<String> rows = rows(lv);
		// Eleven rows, with the ten products at rows 1 to 10.
		assertEquals(11, rows.size());
		// Each row joins title, product code, price and quantity with " | ".
		assertEquals("Der stille Garten: Roman | B00SI00001 | EUR 22.50 | 14 | ", rows.get(1));
		assertEquals("Klangraum Live in Leipzig | B00SI00010 | EUR 6.50 | 3 | ", rows.get(2));
		final List<ImageView> images = new ArrayList<ImageView>();
		// Building each row's view starts its picture load.
		for (int i = 1; i < 11; i++) images.add((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.productImage));
		waitFor(() -> {
			// The poll pairs view i with stored().get(i), so it ends only when every view shows a
			// bitmap and the stored row at the same index has its picture.
			for (ImageView image : images) if (!(image.getDrawable() instanceof BitmapDrawable) || stored().get(images.indexOf(image)).getImage() == null) return false;
			return true;
		});
		Bitmap shown = ((BitmapDrawable) images.get(0).getDrawable()).getBitmap();
		assertEquals(75, shown.getWidth());
		// The shown picture and the stored copy decoded by getPhoto are both 75 pixels.
		assertEquals(75, ImageHelper.getPhoto(stored("BK-GARTEN-01").getImage()).getHeight());
	}

	@Test
	public void searchFiltersAndKeepsHits() throws Exception {
		RootActivity root = startRoot();
		importListings();
		final InventoryListFragment list = openInventory(root);
		// Menu item 2's action view is the search field.
		SearchView search = (SearchView) menu(root, 2).getActionView();
		search.setQuery("voltaro", true);
		waitFor(() -> list.getListView().getCount() == 3);
		assertTrue(rows(list.getListView()).get(1).startsWith("Voltaro"));
		search.setQuery("Seidenschal", true);
		waitFor(() -> list.getListView().getCount() == 0);
		search.setQuery("", false);
		waitFor(() -> list.getListView().getCount() == 11);

		// Only the query with hits was kept: of two submitted queries, "Seidenschal" found
		// nothing, and the empty query was not submitted.
		assertEquals(1, HistoryInstance.getInstance().getHistory("INVENTORY_HISTORY").size());
		menu(root, 10);
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = (ListView) Shadows.shadowOf(history).getView();
		assertEquals(1, entries.getAdapter().getCount());
		// Clicking the entry runs the search again, giving the same 3 rows.
		entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
		waitFor(() -> list.getListView().getCount() == 3);

		// Menu item 11 empties the history.
		menu(root, 11);
		assertEquals(0, HistoryInstance.getInstance().getHistory("INVENTORY_HISTORY").size());
	}

	@Test
	public void scannedCodeFiltersTheList() throws Exception {
		behindTheGate();
		activeAccount();
		importListings();
		// The activity is built with a controller instead of startRoot, so the test can pause and
		// resume it around the scan result.
		ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
		RootActivity root = controller.get();
		final InventoryListFragment list = openInventory(root);
		menu(root, 12);
		// The scan item shows a dialog titled with IntentIntegrator.DEFAULT_TITLE.
		assertEquals(IntentIntegrator.DEFAULT_TITLE, String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		controller.pause();
		Intent scan = new Intent().putExtra("SCAN_RESULT", "4012345000035").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		// The result arrives between pause and resume, as when returning from the scanner; its
		// EAN_13 code then filters the list down to one product.
		root.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
		controller.resume();
		// The list fragment is looked up again on each poll instead of reusing list.
		waitFor(() -> inventoryList(root).getListView().getCount() == 2);
		assertTrue(rows(inventoryList(root).getListView()).get(1).startsWith("Voltaro USB-C Ladegerät 30 W | B00SI00003"));
	}

	@Test
	public void sortTurnsTheNameOrder() throws Exception {
		RootActivity root = startRoot();
		importListings();
		final InventoryListFragment list = openInventory(root);
		assertTrue(rows(list.getListView()).get(1).startsWith("Der stille Garten"));
		// Each press of item 4 reverses the name order.
		menu(root, 4);
		waitFor(() -> rows(list.getListView()).get(1).startsWith("Voltaro USB-C"));
		menu(root, 4);
		waitFor(() -> rows(list.getListView()).get(1).startsWith("Der stille Garten"));
	}

	@Test
	public void detailShowsTheProductAndOpensItsPage() throws Exception {
		RootActivity root = startRoot();
		importListings();
		ListView lv = openInventory(root).getListView();
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		idle();
		InventoryDetail detail = (InventoryDetail) root.getSupportFragmentManager().findFragmentByTag(InventoryFragment.InventoryDetailTag);
		assertNotNull(detail);
		// texts collects the title with " | " separators, which are stripped here.
		assertEquals("Der stille Garten: Roman", texts(detail.getView().findViewById(R.id.title), new StringBuilder()).toString().replace(" | ", ""));
		String fields = String.join("\n", rows((ListView) detail.getView().findViewById(R.id.listDetailView)));
		for (String value : new String[] {"B00SI00001", "BK-GARTEN-01", "4012345000011 (EAN)", "EUR 22.50", "14",
				root.getResources().getStringArray(R.array.inventory_item_condition)[10]})
			assertTrue(value + " in " + fields, fields.contains(value));

		// Menu.FIRST + 6 opens the product's page.
		menu(root, com.actionbarsherlock.view.Menu.FIRST + 6);
		Intent page = Shadows.shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.amazon.de/dp/B00SI00001", page.getDataString());
	}

	@Test
	public void providerWritesReadsAndDeletesRows() throws Exception {
		RootActivity root = startRoot();
		importListings();
		final InventoryListFragment list = openInventory(root);
		ContentResolver resolver = MWSSalesApplication.getSharedInstance().getContentResolver();
		Inventory1 row = stored("KU-MUEHLE");
		row.setQuantity("77");
		ContentValues values = new ContentValues();
		values.put(InventoryProvider.INVENTORY_OBJECT, InventoryProvider.serialize(row));
		Uri one = ContentUris.withAppendedId(InventoryProvider.CONTENT_URI, row.getId());
		// The row is serialized into INVENTORY_OBJECT and written back under its own id.
		resolver.update(one, values, null, null);
		assertEquals("77", stored("KU-MUEHLE").getQuantity());
		// An insert with no values writes nothing and returns null.
		assertEquals(null, resolver.insert(InventoryProvider.CONTENT_URI, new ContentValues())); // nothing to write

		// With a new SKU, the insert adds a second row, so the list grows to 12.
		row.setSeller_sku("KU-MUEHLE-2");
		values.put(InventoryProvider.INVENTORY_OBJECT, InventoryProvider.serialize(row));
		// Querying the uri returned by insert yields exactly the new row.
		Cursor added = resolver.query(resolver.insert(InventoryProvider.CONTENT_URI, values), null, null, null, null);
		assertEquals(1, added.getCount());
		added.close();
		waitFor(() -> list.getListView().getCount() == 12);
		// Deleting by the original id removes only KU-MUEHLE; deleting on CONTENT_URI itself then
		// empties the list.
		resolver.delete(one, null, null);
		waitFor(() -> list.getListView().getCount() == 11 && stored("KU-MUEHLE") == null);
		resolver.delete(InventoryProvider.CONTENT_URI, null, null);
		waitFor(() -> list.getListView().getCount() == 0);
	}
}
