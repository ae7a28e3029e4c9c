package de.cyrilin.mwssales.Order;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.RootActivity;

/** Order-job helpers on top of JobTestBase: the stand-in's seed, the options and long-press menus, list rows, the stored orders. */
public abstract class OrderTestSupport extends JobTestBase {

	/** The stand-in's orders of the DE seller (stubs/server/data/orders.tsv): id, seller, hours ago, status, channel, buyer, items. */
	protected static Map<String, String[]> seed() throws Exception {
		Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/orders.tsv"))) {
			String[] r = line.split("\t");
			if (!line.startsWith("#") && r[1].equals(SELLER_ID)) orders.put(r[0], r);
		}
		return orders;
	}

	/** Ids of the seed orders younger than the hours and in one of the statuses (PartiallyShipped goes with Unshipped) and channels. */
	protected static Set<String> seedIds(int hours, List<String> statuses, List<String> channels) throws Exception {
		Set<String> ids = new HashSet<String>();
		for (String[] r : seed().values()) {
			String status = r[3].equals("PartiallyShipped") ? "Unshipped" : r[3];
			if (Integer.parseInt(r[2]) < hours && statuses.contains(status) && channels.contains(r[4])) ids.add(r[0]);
		}
		return ids;
	}

	/** Hours back to the start of the app's "last n days": n calendar days in the account's zone (47 or 49 hours over a clock change). */
	protected static int window(int days) {
		java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/Berlin"));
		return (int) java.time.Duration.between(now.minusDays(days), now).toHours();
	}

	protected static final List<String> ALL_CHANNELS = Arrays.asList("MFN", "AFN");
	/** The filter panel's default statuses (FilterPreferences.initialSettings). */
	protected static final List<String> DEFAULT_STATUSES = Arrays.asList("Pending", "Unshipped", "Shipped");

	protected static SharedPreferences filterPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
	}

	protected static OrderListFragment orderList(RootActivity root) {
		return (OrderListFragment) root.getSupportFragmentManager().findFragmentByTag(OrderFragment.OrderListTag);
	}

	/** Chooses an options-menu item as the action bar does: the activity's menu with its fragments' items, then the item. */
	protected static com.actionbarsherlock.view.MenuItem menu(RootActivity root, int id) {
		MenuBuilder menu = new MenuBuilder(root);
		root.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		root.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
		return menu.findItem(id);
	}

	/** Refresh from the marketplace (the list's refresh item), until the list is loaded again. */
	protected static void refresh(RootActivity root) throws Exception {
		final OrderListFragment list = orderList(root);
		menu(root, 601);
		waitFor(() -> !list.isBusy());
	}

	/** A long-press menu item for the list row at the position (the platform hands the row in its menu info). */
	protected static boolean longPress(RootActivity root, int position, final int itemId) {
		ListView lv = orderList(root).getListView();
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(lv, position, position);
		android.view.MenuItem item = (android.view.MenuItem) Proxy.newProxyInstance(OrderTestSupport.class.getClassLoader(),
				new Class<?>[] {android.view.MenuItem.class}, (p, m, a) -> m.getName().equals("getItemId") ? itemId
						: m.getName().equals("getMenuInfo") ? info : null);
		boolean result = root.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		idle();
		return result;
	}

	/** A value the user enters in a preference dialog: handed to the preference's change listener, as the dialog does. */
	protected static boolean change(android.preference.Preference preference, Object value) {
		boolean accepted = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
		idle();
		return accepted;
	}

	/** The texts of each row the list shows (header and footer included), through its adapter. */
	protected static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, lv), new StringBuilder()).toString());
		return rows;
	}

	/** The position of the first row whose text holds the string, -1 if none. */
	protected static int rowOf(ListView lv, String text) {
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
		return -1;
	}

	protected static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/** The order ids the app stored (through its provider), in the list's order. */
	protected static List<String> storedIds() {
		List<String> ids = new ArrayList<String>();
		Cursor c = MWSSalesApplication.getSharedInstance().getContentResolver().query(OrderDatabaseProvider.CONTENT_URI, null, null, null, "purchaseDate DESC");
		while (c.moveToNext()) ids.add(c.getString(1));
		c.close();
		return ids;
	}

	protected static Set<String> set(List<String> ids) {
		return new HashSet<String>(ids);
	}
}
