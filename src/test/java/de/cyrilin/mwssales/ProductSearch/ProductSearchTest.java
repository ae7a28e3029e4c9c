/*
 * Drives RootActivity's product search page through Robolectric the way a user reaches it: it
 * opens menu row 3, submits queries through the action bar's SearchView, feeds scanner answers
 * back through onActivityResult, and taps result rows to open the detail fragment. Background work
 * is awaited by reading the fragments' private AsyncTask fields through field() and polling
 * waitFor until their status is FINISHED, so the tests depend on those field names. The result
 * list keeps a header at position 0, so hits start at position 1. Detail lists are flattened to
 * strings by rows(ListView), which InventoryPricingTest imports together with field.
 */
package de.cyrilin.mwssales.ProductSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.zxing.integration.android.IntentIntegrator;

import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J54–J58 and J47/J48 from the search detail: the product search page (menu position 3) on the stand-in's catalogue. */
public class ProductSearchTest extends JobTestBase {

	/**
	 * Both are set by openSearch, which every test reaches first, and are replaced on each call;
	 * the controller is kept so a test can pause and resume the activity.
	 */
	private RootActivity root;
	private ActivityController<RootActivity> controller;

	/** J54: a query lists the catalogue's hits (title, list price, best rank, ASIN, image); the query goes to the history. */
	@Test
	public void searchListsTheCatalogueAndKeepsTheHistory() throws Exception {
		ProductSearchFragment list = openSearch();
		submit(list, "Voltaro");
		assertEquals(Arrays.asList("B00SI00003", "B00SI00004"), asins(list));
		// Position 1 is the first hit because the adapter's position 0 is the header, so this row
		// is B00SI00003 from the list above.
		View row = rows(list).getView(1, null, resultList(list));
		assertEquals("Voltaro USB-C Ladegerät 30 W", text(row, R.id.title));
		assertEquals("EUR 39.99", text(row, R.id.price));
		assertEquals("R: 312", text(row, R.id.rank));
		assertEquals("B00SI00003", text(row, R.id.asin));
		// The image arrives asynchronously, so the test polls until a bitmap 75 pixels wide is set
		// instead of checking at once.
		waitForImage((ImageView) row.findViewById(R.id.image));

		submit(list, "Kochwerk");
		assertEquals(Arrays.asList("B00SI00005", "B00SI00006"), asins(list));
		// the history dialog (newest first) runs an earlier query again
		Shadows.shadowOf(root).clickMenuItem(4);
		ListView history = (ListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The two submitted queries give exactly two history entries.
		assertEquals(2, history.getAdapter().getCount());
		// With the newest entry first, position 1 is the earlier "Voltaro" query, so its two hits
		// come back.
		history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
		waitForSearch(list);
		assertEquals(Arrays.asList("B00SI00003", "B00SI00004"), asins(list));
	}

	/** J54: a query that finds nothing says so; an empty query (a scan without content) sends nothing. */
	@Test
	public void noHitsSayNoDataAndAnEmptyQueryDoesNothing() throws Exception {
		ProductSearchFragment list = openSearch();
		submit(list, "Gibtesnicht");
		// A query without hits is reported in an AlertDialog, not as a list row.
		AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.text_no_data), Shadows.shadowOf(noData).getMessage().toString());
		// Subtracting one removes the header row, so 0 means no hit rows at all.
		assertEquals(0, rows(list).getCount() - 1);

		// scan() returns the dialog that was latest before the answer came in.
		AlertDialog scanner = scan("");
		// The same instance is still the latest, so no no-data dialog was opened and no search
		// ran.
		assertSame(scanner, ShadowAlertDialog.getLatestAlertDialog());
		// The empty scan still overwrites the stored query with "".
		assertEquals("", MWSSalesApplication.getSharedInstance().getPreferences().getString("SearchProductQuery", null));
	}

	/** J55: the category dialog lists browser_node_a1pa6795ukmfr9's keys; the chosen one is the query context. */
	@Test
	public void theChosenCategoryIsTheQueryContext() throws Exception {
		ProductSearchFragment list = openSearch();
		submit(list, "koch");
		// Without a category, "koch" also matches B00SI00002.
		assertEquals(Arrays.asList("B00SI00002", "B00SI00005", "B00SI00006"), asins(list));

		// Menu item 2 opens the category dialog, whose adapter items are the category keys as
		// Strings.
		Shadows.shadowOf(root).clickMenuItem(2);
		ListView categories = (ListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) keys.add((String) categories.getAdapter().getItem(i));
		assertEquals(Arrays.asList("All", "Books", "Electronics", "Music", "DVD", "Toys", "VideoGames", "Software", "Kitchen"), keys);
		// Position 8 is "Kitchen", the last key in the list above; choosing a key closes the
		// dialog.
		categories.performItemClick(null, 8, 8);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The header row at position 0 shows the chosen context.
		assertEquals(root.getString(R.string.dialog_titel_query_context_values) + ": Kitchen",
				((TextView) rows(list).getView(0, null, resultList(list)).findViewById(R.id.text_titel)).getText().toString());

		submit(list, "koch");
		// The same query now loses B00SI00002, so the category narrows the search.
		assertEquals(Arrays.asList("B00SI00005", "B00SI00006"), asins(list));
	}

	/** J56: a scanned code (RootActivity.onActivityResult with the zxing request code) becomes the query and is searched. */
	@Test
	public void aScannedCodeIsSearched() throws Exception {
		ProductSearchFragment list = openSearch();
		// The scan's search runs in the background, so it has to be awaited separately.
		scan("4012345000035");
		waitForSearch(list);
		assertEquals(Arrays.asList("B00SI00003"), asins(list));
		// The scanned code is stored as the last query, just like a typed one.
		assertEquals("4012345000035", MWSSalesApplication.getSharedInstance().getPreferences().getString("SearchProductQuery", null));
		submit(list, "Kochwerk");
		// pause() then resume() stands for leaving and returning to the app; drainTasks lets any
		// search started on resume finish before the checks.
		controller.pause().resume(); // the next search is kept on a return to the app
		drainTasks();
		// After the return, the stored query is the last submitted one, "Kochwerk", and its hits
		// are still listed.
		assertEquals("Kochwerk", MWSSalesApplication.getSharedInstance().getPreferences().getString("SearchProductQuery", null));
		assertEquals(Arrays.asList("B00SI00005", "B00SI00006"), asins(list));
	}

	/** J57: the result detail: image, title, ASIN, price, item attributes, sales rank with its category name. */
	@Test
	public void theDetailShowsTheProduct() throws Exception {
		ProductSearchDetailFragment detail = openDetail("Voltaro USB");
		View view = detail.getView();
		assertEquals("Voltaro USB-C Ladegerät 30 W", text(view, R.id.title));
		waitForImage((ImageView) view.findViewById(R.id.productImage));
		List<String> rows = rows((ListView) view.findViewById(R.id.listDetailView));
		// containsAll leaves out the order and any other rows; rows.toString() as the message
		// prints the actual rows if the check fails.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("ASIN=B00SI00003", root.getString(R.string.text_price) + "=EUR 39.99",
				"Brand=Voltaro", "Binding=Elektronik", "ProductGroup=Electronics", root.getString(R.string.text_rank) + "=312", "ID=Electronics")));
	}

	/** J58: "sell it" opens the catalogue's sell page for the ASIN, after the info dialog; "don't show again" skips it next time. */
	@Test
	public void sellThisProductOpensTheSellPage() throws Exception {
		openDetail("Voltaro USB");
		// The sell page carries the ASIN of the hit that was opened.
		String page = "http://catalog-retail.amazon.de/abis/syh/DisplayCondition/ref=dp_sdp_sell?_encoding=UTF8&asin=B00SI00003";
		// On the detail page, menu item 2 is "sell it".
		Shadows.shadowOf(root).clickMenuItem(2);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		// Nothing is started while the info dialog is still open.
		assertEquals(null, Shadows.shadowOf(root).getNextStartedActivity());
		((CheckBox) info.findViewById(R.id.skipInfo)).setChecked(true);
		// The positive button confirms the dialog, and the view intent for the sell page follows.
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent sell = Shadows.shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sell.getAction());
		assertEquals(page, sell.getDataString());

		Shadows.shadowOf(root).clickMenuItem(2);
		// With "don't show again" checked, the second tap creates no new dialog, so the latest
		// dialog is still the old one, and the page is started directly.
		assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(page, Shadows.shadowOf(root).getNextStartedActivity().getDataString());
	}

	/** J47/J48 from the search detail: competitive prices (own sale price counts) and the lowest other offers, with the rank. */
	@Test
	public void theDetailLoadsPricesAndOffers() throws Exception {
		ProductSearchDetailFragment detail = openDetail("Voltaro USB");
		ListView listView = (ListView) detail.getView().findViewById(R.id.listDetailView);
		// The localized labels are read once so the expected rows can be built from them below.
		String cond = root.getString(R.string.inventory_lowest_offer_item_condition), landed = root.getString(R.string.inventory_lowest_offer_landed_price),
				listing = root.getString(R.string.inventory_lowest_offer_listing_price), ship = root.getString(R.string.inventory_lowest_offer_shipping_preis),
				channel = root.getString(R.string.inventory_lowest_offer_fulfillment_channel), offer = root.getString(R.string.inventory_lowest_offer_offer);
		String newItem = root.getString(R.string.item_detail_conditional_new), used = root.getString(R.string.item_detail_conditional_used);

		// Menu item 3 loads the competitive prices: a new offer at 29.99 and a used one at 26.99,
		// each with its condition, followed by the ranking block.
		Shadows.shadowOf(root).clickMenuItem(3);
		waitForPrices(detail, listView);
		assertEquals(Arrays.asList(offer + " 1", cond + "=" + newItem, landed + "=EUR 29.99", listing + "=EUR 29.99", ship + "=EUR 0.00",
				offer + " 2", cond + "=" + used, landed + "=EUR 26.99", listing + "=EUR 24.00", ship + "=EUR 2.99",
				root.getString(R.string.inventory_competitive_pricing_ranking), root.getString(R.string.inventory_competitive_pricing_rank) + "=312",
				root.getString(R.string.inventory_competitive_pricing_category_id) + "=562066", ""), rows(listView));

		// Menu item 4 loads the lowest offers of other sellers; only the first six rows are
		// compared exactly, and at most two offers are expected.
		Shadows.shadowOf(root).clickMenuItem(4);
		waitForPrices(detail, listView);
		List<String> offers = rows(listView);
		assertEquals(Arrays.asList(offer + " 1", landed + "=EUR 26.99", listing + "=EUR 24.00", ship + "=EUR 2.99", channel + "=Merchant", cond + "=" + used),
				offers.subList(0, 6));
		assertTrue(offers.toString(), offers.containsAll(Arrays.asList(offer + " 2", landed + "=EUR 36.48")));
		assertFalse(offers.toString(), offers.contains(offer + " 3"));

		Shadows.shadowOf(root).clickMenuItem(3); // back while the prices load: the request ends with the page
		// The latest dialog is the waiting dialog opened by the new price load.
		Dialog waiting = ShadowDialog.getLatestDialog();
		root.onBackPressed();
		assertFalse(waiting.isShowing());
		drainTasks();
		// The list still holds the offers from menu item 4, so the price load ended by pressing
		// back wrote nothing into it.
		assertEquals(offers, rows(listView));
	}

	// ---- helpers: the page as the user reaches it ----------------------------------------------

	private ProductSearchFragment openSearch() {
		// A new RootActivity is started on every call, so openDetail also begins from a fresh
		// activity.
		controller = startRootController();
		root = controller.get();
		clickMenuRow(root, 3);
		return (ProductSearchFragment) root.getSupportFragmentManager().findFragmentByTag(ProductSearchMainFragment.PRODUCT_SEARCH_TAG);
	}

	private ProductSearchDetailFragment openDetail(String query) throws Exception {
		ProductSearchFragment list = openSearch();
		submit(list, query);
		ListView results = resultList(list);
		// Taps position 1, the first hit, passing the row's own view as the clicked view.
		results.performItemClick(rows(list).getView(1, null, results), 1, 0);
		idle();
		ProductSearchDetailFragment detail = (ProductSearchDetailFragment) root.getSupportFragmentManager()
				.findFragmentByTag(ProductSearchMainFragment.DETAIL_PRODUCT_SEARCH_TAG);
		// Fails here if the tap did not open the detail fragment, so later steps do not fail with
		// a NullPointerException.
		assertNotNull(detail);
		return detail;
	}

	/** The search view of the action bar, submitted as the keyboard's search key does. */
	private void submit(ProductSearchFragment list, String query) throws Exception {
		// The search menu item is private to the fragment and is read by reflection.
		MenuItem item = (MenuItem) field(list, "searchViewMenuItem");
		((SearchView) item.getActionView()).setQuery(query, true);
		waitForSearch(list);
	}

	/** "Barcode", then the scanner's answer as Android hands it back: pause, onActivityResult, resume. Returns the latest dialog before the answer. */
	private AlertDialog scan(String code) throws Exception {
		// Menu item 3 on the search page is "Barcode".
		Shadows.shadowOf(root).clickMenuItem(3);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Android delivers a result to a paused activity and then resumes it; this order is
		// reproduced here.
		controller.pause();
		// The request code lets RootActivity treat the result as a scan; SCAN_RESULT holds the
		// code and SCAN_RESULT_FORMAT its format.
		root.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		controller.resume();
		idle();
		return before;
	}

	private void waitForSearch(final ProductSearchFragment list) throws Exception {
		waitFor(() -> {
			// searcher is null until the first search starts, so the null check keeps the poll
			// from throwing before that.
			AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(list, "searcher");
			return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
		});
	}

	private void waitForPrices(final ProductSearchDetailFragment detail, final ListView listView) throws Exception {
		waitFor(() -> {
			// No null check: the menu click must already have created loadingPriceListAsnc when
			// this poll starts.
			AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(detail, "loadingPriceListAsnc");
			return task.getStatus() == AsyncTask.Status.FINISHED;
		});
	}

	private static void waitForImage(final ImageView image) throws Exception {
		waitFor(() -> {
			Drawable d = image.getDrawable();
			// The 75-pixel width tells the loaded product image apart from any other drawable the
			// view may hold first.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 75;
		});
	}

	private static ListView resultList(ProductSearchFragment list) {
		return (ListView) list.getView().findViewById(R.id.product_list_view);
	}

	private static Adapter rows(ProductSearchFragment list) {
		return resultList(list).getAdapter();
	}

	private static List<String> asins(ProductSearchFragment list) {
		List<String> asins = new ArrayList<String>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < rows(list).getCount(); i++)
			asins.add(((de.cyrilin.mwssales.Amazon.Products.model.Product) rows(list).getItem(i)).getIdentifiers().getMarketplaceASIN().getASIN());
		return asins;
	}

	/** The rows of a detail list: headers as they are, key=value rows, "" for spacers. */
	static List<String> rows(ListView listView) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			SimpleDetailAdaper.Detail d = (SimpleDetailAdaper.Detail) listView.getAdapter().getItem(i);
			// A header wins over key and value; otherwise a key gives "key=value", for example
			// "ASIN=B00SI00003"; a row with neither becomes "".
			rows.add(d.header != null ? d.header : d.key != null ? d.key + "=" + d.value : "");
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class, not its superclasses, and throws
		// NoSuchFieldException when the name does not match.
		Field f = owner.getClass().getDeclaredField(name);
		// Needed because the fields read this way are private.
		f.setAccessible(true);
		return f.get(owner);
	}
}
