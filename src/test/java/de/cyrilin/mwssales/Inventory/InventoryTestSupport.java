package de.cyrilin.mwssales.Inventory;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.Database.Inventory.Provider.InventoryProvider;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.RootActivity;

/** Inventory-job helpers on top of JobTestBase: the menu page, the options and report-manager menus, list rows, the stored rows. */
public abstract class InventoryTestSupport extends JobTestBase {

	/** The stand-in's merchant listings imported as the report manager imports them (request, check, download, CVSFileFactory). */
	protected static void importListings() throws Exception {
		ReportHelper helper = new ReportHelper();
		helper.requestMerchantListingsData();
		ReportInfo info = new ReportInfo();
		info.setReportId(helper.checkReport());
		info.setReportType("_GET_MERCHANT_LISTINGS_DATA_");
		new CVSFileFactory().writeCVSToDB(helper.getReportWithID(info), info, true);
		helper.deleteRequestReportInfo();
		InventoryListFragment.saveLastInventoryUpdate();
	}

	/** The inventory page chosen in the sliding menu (row 1), once its list is loaded. */
	protected static InventoryListFragment openInventory(RootActivity root) throws Exception {
		clickMenuRow(root, 1);
		final InventoryListFragment list = inventoryList(root);
		waitFor(() -> list.getListAdapter() != null);
		return list;
	}

	protected static InventoryListFragment inventoryList(RootActivity root) {
		return (InventoryListFragment) root.getSupportFragmentManager().findFragmentByTag(InventoryFragment.InventoryListTag);
	}

	/** Chooses an options-menu item as the action bar does: the activity's menu with its fragments' items, then the item. */
	protected static com.actionbarsherlock.view.MenuItem menu(RootActivity root, int id) {
		MenuBuilder menu = new MenuBuilder(root);
		root.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		root.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		root.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
		return menu.findItem(id);
	}

	/** The titles of the report manager (the list's refresh item opens it); the one with the string id chosen (0: none, it is closed). */
	protected static List<String> reportManager(RootActivity root, int choice) {
		menu(root, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> titles = new ArrayList<String>();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) titles.add(items.getItem(i).toString());
		if (choice == 0) dialog.dismiss();
		else if (!titles.contains(root.getString(choice))) fail(root.getString(choice) + " not in " + titles);
		else Shadows.shadowOf(dialog).clickOnItem(titles.indexOf(root.getString(choice)));
		idle();
		return titles;
	}

	/** The texts of each row the list shows (header included), through its adapter. */
	protected static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, lv), new StringBuilder()).toString());
		return rows;
	}

	protected static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/** The stored inventory rows (through the app's provider), by item name. */
	protected static List<Inventory1> stored() {
		List<Inventory1> rows = new ArrayList<Inventory1>();
		Cursor c = MWSSalesApplication.getSharedInstance().getContentResolver().query(InventoryProvider.CONTENT_URI, null, null, null, "item_name");
		while (c.moveToNext()) rows.add(MWSSalesApplication.getSharedInstance().getInventoryDataSource().cursorToInventory1(c));
		c.close();
		return rows;
	}

	protected static Inventory1 stored(String sku) {
		for (Inventory1 row : stored()) if (row.getSeller_sku().equals(sku)) return row;
		return null;
	}

	/** The stand-in's listing of the DE seller: "price quantity salePrice saleStart saleEnd". */
	protected static String standIn(String sku) {
		return standin.MwsStandIn.listing(SELLER_ID, sku);
	}
}
