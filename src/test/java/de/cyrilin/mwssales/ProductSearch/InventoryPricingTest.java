package de.cyrilin.mwssales.ProductSearch;

import static de.cyrilin.mwssales.ProductSearch.ProductSearchTest.field;
import static de.cyrilin.mwssales.ProductSearch.ProductSearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.Inventory.InventoryDetail;
import de.cyrilin.mwssales.Inventory.InventoryFragment;
import de.cyrilin.mwssales.Inventory.InventoryListFragment;
import de.cyrilin.mwssales.Inventory.InventoryMultiListFragment;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J47–J50 from the inventory detail (menu position 1) of the stand-in's listings, imported as the report import does. */
public class InventoryPricingTest extends JobTestBase {

	// InventoryDetail's menu ids (Menu.FIRST + n)
	private static final int LOWEST_OFFERS = 3, COMPETITIVE = 4, AFN = 6, MY_PRICE = 8;

	private RootActivity root;
	private ActivityController<RootActivity> controller;

	/** J47: competitive prices per condition, the own AFN offer (lowest new price) marked, then the sales rank. */
	@Test
	public void competitivePricesMarkYourOwnPrice() throws Exception {
		InventoryDetail detail = openDetail("EL-KOPFH-BT");
		assertEquals(Arrays.asList(s(R.string.inventory_lowest_offer_offer) + " 1 (" + s(R.string.text_found_your_listing_price) + ")",
				s(R.string.inventory_lowest_offer_item_condition) + "=" + s(R.string.item_detail_conditional_new),
				s(R.string.inventory_lowest_offer_landed_price) + "=EUR 54.90", s(R.string.inventory_lowest_offer_listing_price) + "=EUR 54.90",
				s(R.string.inventory_lowest_offer_shipping_preis) + "=EUR 0.00", s(R.string.inventory_competitive_pricing_ranking),
				s(R.string.inventory_competitive_pricing_rank) + "=97", s(R.string.inventory_competitive_pricing_category_id) + "=562066", ""),
				load(detail, COMPETITIVE));
	}

	/** J48: the lowest offers of the other sellers (the own one left out), with their terms. */
	@Test
	public void lowestOffersListTheOtherSellers() throws Exception {
		InventoryDetail detail = openDetail("EL-LADER-30");
		List<String> rows = load(detail, LOWEST_OFFERS);
		assertEquals(Arrays.asList(s(R.string.inventory_lowest_offer_offer) + " 1", s(R.string.inventory_lowest_offer_landed_price) + "=EUR 26.99",
				s(R.string.inventory_lowest_offer_listing_price) + "=EUR 24.00", s(R.string.inventory_lowest_offer_shipping_preis) + "=EUR 2.99",
				s(R.string.inventory_lowest_offer_fulfillment_channel) + "=Merchant",
				s(R.string.inventory_lowest_offer_item_condition) + "=" + s(R.string.item_detail_conditional_used),
				s(R.string.inventory_lowest_offer_seller_feedback) + "=80-89%", s(R.string.inventory_lowest_offer_seller_feedback_count) + "=88",
				s(R.string.inventory_lowest_offer_max_shippment_time) + "=3-7 days", s(R.string.inventory_lowest_offer_ships_domestic) + "=" + s(R.string.text_true),
				s(R.string.inventory_lowest_offer_offer) + " 2", s(R.string.inventory_lowest_offer_landed_price) + "=EUR 36.48"),
				rows.subList(0, 12));
		assertEquals(20, rows.size());
	}

	/** J49: my price (buy box, listing, shipping, regular), marked as a promotion when the sale price differs from the regular one. */
	@Test
	public void myPriceMarksAPromotion() throws Exception {
		InventoryDetail detail = openDetail("EL-LADER-30");
		AlertDialog dialog = myPrice(detail);
		assertEquals(s(R.string.text_buying_price) + " (Promotion)", Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList(s(R.string.inventory_lowest_offer_landed_price) + "=EUR 29.99", s(R.string.inventory_lowest_offer_listing_price) + "=EUR 29.99",
				s(R.string.item_detail_shipping_price) + "=EUR 0.00", "", s(R.string.text_listing_price) + "=EUR 34.99"),
				rows((ListView) Shadows.shadowOf(dialog).getView()));

		root.onBackPressed();
		idle();
		dialog = myPrice(detail("KU-MUEHLE"));
		assertEquals(s(R.string.text_buying_price), Shadows.shadowOf(dialog).getTitle().toString());
		assertTrue(rows((ListView) Shadows.shadowOf(dialog).getView()).contains(s(R.string.text_listing_price) + "=EUR 31.95"));
	}

	/** J50: the FBA supply of an AFN listing; the in-stock quantity goes into the inventory table. */
	@Test
	public void fbaSupplyOfAnAfnListing() throws Exception {
		InventoryDetail detail = openDetail("EL-KOPFH-BT");
		assertEquals(Arrays.asList(s(R.string.inventory_fulfillment), "ASIN=B00SI00004", "FNSKU=X00SI00004",
				s(R.string.inventory_detail_seller_sku) + "=EL-KOPFH-BT", s(R.string.inventory_timepoint_type) + "=Immediately",
				s(R.string.inventory_detail_condition) + "=NewItem", s(R.string.inventory_in_stock_quantity) + "=40",
				s(R.string.inventory_total_quantity) + "=40"), load(detail, AFN));
		InventoryDataSource inventory = MWSSalesApplication.getSharedInstance().getInventoryDataSource();
		inventory.openDatabase();
		assertEquals("40", inventory.loadProduct(detail.product.getId()).getQuantity());
		inventory.closeDatabase();
		controller.recreate(); // Android makes the screen again (another configuration, a restored app)
		root = controller.get();
		idle();
		assertEquals("EL-KOPFH-BT", detail("EL-KOPFH-BT").product.getSeller_sku()); // its inventory list goes on
	}

	/** A refused MWS call (a wrong secret key) leaves the price and supply views empty ("no data") instead of failing. */
	@Test
	public void aRefusedCallShowsNoData() throws Exception {
		startWithListings();
		AccountsDataSource accounts = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		accounts.openDatabase();
		Account account = accounts.getActiveAccount();
		account.setSecretkey("NotTheSellersSecret");
		accounts.updateAccount(account);
		accounts.closeDatabase();
		InventoryDetail detail = openDetail("EL-KOPFH-BT");
		for (int item : new int[] {COMPETITIVE, AFN}) {
			assertEquals(Arrays.asList(), load(detail, item));
			TextView empty = (TextView) multiList().getListView().getEmptyView();
			assertEquals(s(R.string.text_no_data), empty.getText().toString());
			assertEquals(View.VISIBLE, empty.getVisibility());
		}
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Behind the gate, the stand-in's listings imported (request, report list, download, CVSFileFactory). */
	private void startWithListings() throws Exception {
		controller = startRootController();
		root = controller.get();
		ReportHelper reports = new ReportHelper();
		assertTrue(reports.requestMerchantListingsData());
		ReportInfo info = reports.getReportListWithRequestID(reports.loadRequestReportInfo().getReportRequestId()).get(0);
		assertTrue(CVSFileFactory.getInstance().writeCVSToDB(reports.getReportWithID(info), info, true));
		reports.deleteRequestReportInfo();
	}

	/** The inventory page (menu row 1), then the row's detail. */
	private InventoryDetail openDetail(String sku) throws Exception {
		if (root == null) startWithListings();
		clickMenuRow(root, 1);
		return detail(sku);
	}

	/** Taps the row of the SKU in the inventory list. */
	private InventoryDetail detail(String sku) throws Exception {
		final InventoryListFragment list = (InventoryListFragment) fm().findFragmentByTag(InventoryFragment.InventoryListTag);
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 10);
		for (int i = 1; i <= list.getListAdapter().getCount(); i++) // row 0 is the list's header
			if (sku.equals(((Inventory1) list.getListAdapter().getItem(i)).getSeller_sku())) list.onListItemClick(list.getListView(), null, i, i);
		idle();
		return (InventoryDetail) fm().findFragmentByTag(InventoryFragment.InventoryDetailTag);
	}

	/** Chooses the overflow item and returns the rows the list below the product then shows. */
	private List<String> load(final InventoryDetail detail, int item) throws Exception {
		Shadows.shadowOf(root).clickMenuItem(item);
		waitFor(() -> ((AsyncTask<?, ?, ?>) field(detail, "loadingPriceListAsnc")).getStatus() == AsyncTask.Status.FINISHED);
		return rows(multiList().getListView());
	}

	private AlertDialog myPrice(final InventoryDetail detail) throws Exception {
		Shadows.shadowOf(root).clickMenuItem(MY_PRICE);
		waitFor(() -> ((AsyncTask<?, ?, ?>) field(detail, "loadPriceAsync")).getStatus() == AsyncTask.Status.FINISHED);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private InventoryMultiListFragment multiList() {
		return (InventoryMultiListFragment) fm().findFragmentByTag(InventoryDetail.INVENTORY_PRICE_COMPETION_LIST_TAG);
	}

	private FragmentManager fm() {
		return root.getSupportFragmentManager();
	}

	private String s(int id) {
		return root.getString(id);
	}
}
