/*
 * Checks that the order filter panel decides which orders a marketplace refresh stores. It covers
 * the panel's default values, its status, channel and interval choices, its own start and stop
 * days, and the lookups by one order id or by one buyer e-mail. Each test starts the root activity
 * and sets the filter, either through the panel's preferences or straight in the default shared
 * preferences. It then refreshes and compares the ids read back through the order provider with
 * ids predicted from the seed file or from purchase times recorded after a wider refresh.
 */
package de.cyrilin.mwssales.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;

import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.FilterPreferences.FilterPreferences;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.RootMenuFragment;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;

/** J21 the filter panel, J22 find by order id, J23 find by buyer e-mail. */
public class OrderFilterJobsTest extends OrderTestSupport {

	/**
	 * Chooses options item 606 and takes whatever fragment then sits under the root menu tag; the
	 * cast holds only because that item shows the filter panel there.
	 */
	private static FilterPreferences openFilter(RootActivity root) {
		menu(root, 606);
		return (FilterPreferences) root.getSupportFragmentManager().findFragmentByTag(RootMenuFragment.RootMenuFragmentTag);
	}

	@Test
	public void panelDefaultsAreTheFirstRefreshFilter() throws Exception {
		RootActivity root = startRoot();
		// This first refresh runs before the panel has ever been opened, so it uses the filter the
		// app assumes without the panel's saved values.
		refresh(root);
		Set<String> before = set(storedIds());
		openFilter(root);
		// A null default makes the check fail if opening the panel did not write the key.
		assertEquals(new HashSet<String>(DEFAULT_STATUSES), filterPrefs().getStringSet("amazon_order_status", null));
		assertEquals(new HashSet<String>(ALL_CHANNELS), filterPrefs().getStringSet("amazon_title_fulfillment_channel", null));
		assertEquals("2", filterPrefs().getString("title_time_intervall", null));
		// A second refresh after the panel wrote its defaults must store the same ids, which shows
		// the first refresh already used those defaults.
		refresh(root);
		assertEquals(set(storedIds()), before);
		// window(2) turns the interval value "2" into hours, so the expected ids are the seed
		// orders younger than two calendar days in the account's zone.
		assertEquals(seedIds(window(2), DEFAULT_STATUSES, ALL_CHANNELS), before);
	}

	@Test
	public void panelStatusChannelAndIntervalDriveTheRefresh() throws Exception {
		RootActivity root = startRoot();
		// The values below are set on the preferences directly, skipping their change listeners;
		// the refresh reads them back from the stored preferences.
		FilterPreferences filter = openFilter(root);
		((MultiSelectListPreference) filter.findPreference("amazon_order_status")).setValues(new HashSet<String>(Arrays.asList("Shipped")));
		((MultiSelectListPreference) filter.findPreference("amazon_title_fulfillment_channel")).setValues(new HashSet<String>(Arrays.asList("AFN")));
		((ListPreference) filter.findPreference("title_time_intervall")).setValue("7");
		refresh(root);
		Set<String> expected = seedIds(window(7), Arrays.asList("Shipped"), Arrays.asList("AFN"));
		// Keeps the check meaningful: with fewer matching seed orders, an empty or tiny result
		// could pass.
		assertTrue(expected.size() >= 3);
		assertEquals(expected, set(storedIds()));
	}

	@Test
	public void customStartAndStopDatesBoundTheRefresh() throws Exception {
		RootActivity root = startRoot();
		// A fourteen-day interval with four statuses stores a wide pool of orders, whose purchase
		// times become the reference for the date filter below.
		filterPrefs().edit().putString("title_time_intervall", "14")
				.putStringSet("amazon_order_status", new HashSet<String>(Arrays.asList("Pending", "Unshipped", "Shipped", "Canceled"))).commit();
		refresh(root);
		Map<String, Long> purchased = new HashMap<String, Long>();
		Cursor c = MWSSalesApplication.getSharedInstance().getContentResolver().query(OrderDatabaseProvider.CONTENT_URI, null, null, null, null);
		// Column 1 holds the order id and column 3 the purchase date as an XML date-time string,
		// turned into epoch milliseconds.
		while (c.moveToNext())
			purchased.put(c.getString(1), DatatypeFactory.newInstance().newXMLGregorianCalendar(c.getString(3)).toGregorianCalendar().getTimeInMillis());
		c.close();

		FilterPreferences filter = openFilter(root);
		CheckBoxPreference own = (CheckBoxPreference) filter.findPreference("preferences_start_stop_date_switcher");
		// change only calls the listener, which must accept the tick; setChecked then stores it as
		// the dialog would.
		assertTrue(change(own, true));
		own.setChecked(true);
		assertFalse(filter.findPreference("title_time_intervall").isEnabled());
		// as the date pickers store them: local midnight; the stop date given first
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0); day.set(Calendar.MINUTE, 0); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DATE, -1);
		long stop = day.getTimeInMillis();
		day.add(Calendar.DATE, -3);
		long start = day.getTimeInMillis();
		filterPrefs().edit().putLong("preferences_start_date", stop).putLong("preferences_stop_date", start).commit();
		refresh(root);
		// The expected set runs from the earlier day to the later one even though the later day
		// sits in the start key, so the refresh must bound the days the same way in either order.
		Set<String> expected = boughtBetween(purchased, start, stop);
		// At least five orders yet fewer than the whole pool, so the bound must both keep and drop
		// orders.
		assertTrue(expected.size() >= 5 && expected.size() < purchased.size());
		assertEquals(expected, set(storedIds()));

		// one day: start and stop the same
		filterPrefs().edit().putLong("preferences_start_date", start).putLong("preferences_stop_date", start).commit();
		refresh(root);
		// Start equal to stop must still cover that whole day, and the seed must have orders on it
		// for the check to mean anything.
		assertFalse(boughtBetween(purchased, start, start).isEmpty());
		assertEquals(boughtBetween(purchased, start, start), set(storedIds()));

		// days a year back, the last on today's day of the month: none of the stand-in's orders
		day = Calendar.getInstance();
		day.add(Calendar.YEAR, -1);
		// The range is the four days ending on this date a year ago, 3 × 86,400,000 ms before it
		// to the date itself, so the refresh must store nothing.
		filterPrefs().edit().putLong("preferences_start_date", day.getTimeInMillis() - 3 * 86400000L).putLong("preferences_stop_date", day.getTimeInMillis()).commit();
		refresh(root);
		assertTrue(storedIds().isEmpty());
	}

	/** The orders bought in the days from start to stop, as the app bounds them in the account's zone (00:00:01.001 to 23:59:59.059). */
	private static Set<String> boughtBetween(Map<String, Long> purchased, long start, long stop) {
		// Day boundaries are taken in the account's zone, so an instant made at local midnight
		// counts for the day it falls on in that zone.
		Calendar zone = Calendar.getInstance(TimeTools.loadPreferencesTimezone());
		zone.setTimeInMillis(start);
		zone.set(Calendar.HOUR_OF_DAY, 0); zone.set(Calendar.MINUTE, 0); zone.set(Calendar.SECOND, 1); zone.set(Calendar.MILLISECOND, 1);
		long after = zone.getTimeInMillis();
		zone.setTimeInMillis(stop);
		zone.set(Calendar.HOUR_OF_DAY, 23); zone.set(Calendar.MINUTE, 59); zone.set(Calendar.SECOND, 59); zone.set(Calendar.MILLISECOND, 59);
		long before = zone.getTimeInMillis();
		Set<String> ids = new HashSet<String>();
		// Both bounds are inclusive; with start equal to stop the window is a single day of that
		// zone.
		for (Map.Entry<String, Long> e : purchased.entrySet())
			if (e.getValue() >= after && e.getValue() <= before) ids.add(e.getKey());
		return ids;
	}

	@Test
	public void findByOrderIdTakesNineteenCharacters() throws Exception {
		RootActivity root = startRoot();
		refresh(root);
		List<String> listed = storedIds();
		FilterPreferences filter = openFilter(root);
		// An eleven-character prefix is refused by the change listener, and after idling the
		// stored orders are untouched.
		assertFalse(change(filter.findPreference("preferences_search_amazon_id"), "302-4711030"));
		idle();
		assertEquals(listed, storedIds());

		assertTrue(change(filter.findPreference("preferences_search_amazon_id"), "302-4711030-5500210"));
		// The full id is accepted and starts a lookup, which has finished once the list is no
		// longer busy.
		waitFor(() -> !orderList(root).isBusy());
		assertEquals(Arrays.asList("302-4711030-5500210"), storedIds()); // 170 hours old, Canceled: not in the filter
		List<String> rows = rows(orderList(root).getListView());
		// Three rows: the last-update header, the one order and the footer; row 1 carries the
		// buyer's name from the seed.
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).contains("Jonas Klein"));
	}

	@Test
	public void findByBuyerEmailListsAllHerOrders() throws Exception {
		RootActivity root = startRoot();
		FilterPreferences filter = openFilter(root);
		assertFalse(change(filter.findPreference("preferences_search_customer_email"), "anna.koch"));
		assertTrue(change(filter.findPreference("preferences_search_customer_email"), "anna.koch@marketplace.standin.example"));
		waitFor(() -> !orderList(root).isBusy());
		Set<String> koch = new HashSet<String>();
		// Column 5 of a seed row is the buyer key and column 0 the order id; no age or status test
		// is applied here, so every order of that buyer is expected.
		for (String[] r : seed().values()) if (r[5].equals("koch")) koch.add(r[0]);
		assertEquals(koch, set(storedIds()));
		// The adapter count is those orders plus header and footer.
		assertEquals(koch.size() + 2, orderList(root).getListView().getAdapter().getCount());
	}
}
