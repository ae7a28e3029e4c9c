/*
 * Drives the sales graph page under Robolectric with native graphics. openGraph stores the recent
 * orders through the order loader and rebuilds their per-day item counts and totals into days,
 * then opens menu row 2 and waits for the chart. The graph test compares the page's total,
 * best-day and per-day rows with sums and maxima of that map, first for items and then for EUR
 * volume. It also counts blue pixels in the drawn chart, cancels one build, and rotates the device
 * while another build is under way. The export test builds the expected CSV from the same map and
 * reads the shared file back.
 */
package de.cyrilin.mwssales.Graph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;

/** J52 (sales graph from the stored orders, menu row 2) and J53 (its CSV export). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesGraphTest extends JobTestBase {

	private RootActivity root;
	/**
	 * Set by openGraph; every helper below reads this fragment's view, so openGraph must run first
	 * in each test.
	 */
	private GraphFragment graph;
	/** Per day (key = the app's date text, in date order): {units, volume} of the stored orders with a total. */
	private final Map<Long, Object[]> days = new TreeMap<Long, Object[]>();

	@Test
	public void graphShowsUnitsAndVolumePerDayWithTotalAndBestDay() throws Exception {
		openGraph();
		// Index 0 of each day is its item count, summed as a plain integer: two days of 3 and 4
		// items give "7 items".
		assertEquals(sum(0) + " items", text(R.id.totalAmount));
		assertEquals("Best day: " + max(0), text(R.id.bestDayAmount));
		// rows(0, ...) yields lines such as "date = 3 items" in ascending date order, and
		// shownRows must list the same lines in the same order.
		assertEquals(rows(0, " items", ""), shownRows());

		// The item with id 402, titled volume, switches the page to EUR figures; waitForChart is
		// needed because the switch shows the chart again only after a rebuild.
		graph.onOptionsItemSelected(new ActionMenuItem(root, 0, 402, 0, 0, "volume"));
		waitForChart();
		// Volume is a BigDecimal sum scaled to two places: days of 12.5 and 7 give "EUR 19.50".
		assertEquals("EUR " + sum(1), text(R.id.totalAmount));
		assertEquals("Best day: EUR " + max(1), text(R.id.bestDayAmount));
		assertEquals(rows(1, "", "EUR "), shownRows());

		View chart = graph.getView().findViewById(R.id.layout_id);
		// The chart is given the bitmap's 480 by 400 bounds before drawing, so it has a size to
		// paint into.
		chart.layout(0, 0, 480, 400);
		Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int blue = 0; // the volume series' colour
		// Only pixels exactly equal to Color.BLUE count, and more than 20 of them means the volume
		// series was painted; real pixels exist only because the class uses NATIVE graphics mode.
		for (int x = 0; x < 480; x++) for (int y = 0; y < 400; y++) if (bitmap.getPixel(x, y) == Color.BLUE) blue++;
		assertTrue(blue > 20);

		// a build cancelled in its progress dialog: the next graph chosen is built
		graph.onOptionsItemSelected(new ActionMenuItem(root, 0, 401, 0, 0, "units"));
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Once the cancel is handled, the next choice (volume) must still end in a shown chart.
		idle();
		graph.onOptionsItemSelected(new ActionMenuItem(root, 0, 402, 0, 0, "volume"));
		waitForChart();

		// turned to landscape while the units graph is built (its data done, not yet shown): the stored units
		graph.onOptionsItemSelected(new ActionMenuItem(root, 0, 401, 0, 0, "units"));
		// An empty AsyncTask, awaited with get(), runs on the serial executor after the units
		// build queued before it, so that build's data is ready but not yet shown when the
		// orientation changes.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get();
		Configuration land = new Configuration(root.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After rotation, the page must show the units totals again, not the volume figures it
		// showed before.
		root.onConfigurationChanged(land);
		waitFor(() -> graph.getView().findViewById(R.id.layout_id) instanceof GraphicalView);
		assertEquals(sum(0) + " items", text(R.id.totalAmount));
	}

	@Test
	public void exportWritesTheDailyFiguresAsCsvAndSharesIt() throws Exception {
		openGraph();
		graph.onOptionsItemSelected(new ActionMenuItem(root, 0, 403, 0, 0, "export"));

		// The export starts a chooser that wraps the SEND intent; the file path is taken from that
		// intent's EXTRA_STREAM uri.
		Intent chooser = shadowOf(root).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/csv", send.getType());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("ReportBusinessVolume.csv", file.getName());
		StringBuilder csv = new StringBuilder("Date,TotalAmount,Items");
		// One line per day in date order: the quoted date text, the total through doubleValue
		// (19.50 prints as 19.5), then the item count.
		for (Object[] d : days.values()) csv.append("\n\"").append(d[2]).append("\",").append(((BigDecimal) d[1]).doubleValue()).append(',').append(d[0]);
		assertEquals(csv.toString(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** The stand-in's recent orders stored as the app's order refresh stores them, then the graph page. */
	private void openGraph() throws Exception {
		root = startRoot();
		// The loader must return orders; without them days would stay empty and the checks would
		// compare nothing.
		assertFalse(OrdersLoaderHelper.getInstance().loadOrderFromInternet().isEmpty());
		OrdersDataSource orders = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		orders.openDatabase();
		for (Order o : orders.getAllOrders()) {
			// Orders without a total add neither items nor volume to their day.
			if (o.getOrderTotal() == null) continue;
			// Purchase time is cut to midnight so that all orders of one day share a key; the
			// TreeMap keeps the keys ascending, which gives date order.
			long midnight = TimeTools.setTime(o.getPurchaseDate().toGregorianCalendar().getTime(), 0, 0, 0, 0).getTime();
			// A new day starts as {0 items, zero total, date text}; index 2 is the label used in
			// rows and in the CSV.
			Object[] d = days.containsKey(midnight) ? days.get(midnight) : new Object[] {0, BigDecimal.ZERO, TimeTools.dateFormat(new java.util.Date(midnight))};
			// Shipped and unshipped units both count toward the day's items.
			d[0] = (Integer) d[0] + o.getNumberOfItemsShipped() + o.getNumberOfItemsUnshipped();
			d[1] = ((BigDecimal) d[1]).add(new BigDecimal(o.getOrderTotal().getAmount()));
			days.put(midnight, d);
		}
		orders.closeDatabase();
		// With a single day the best day would equal the total, so at least two days are required.
		assertTrue("the stand-in's orders of the last two days span more than one day", days.size() > 1);

		clickMenuRow(root, 2);
		graph = (GraphFragment) root.getActiveFragment();
		waitForChart();
	}

	/**
	 * The checks need both conditions: the chart area holds a GraphicalView and the dataset list
	 * is visible.
	 */
	private void waitForChart() throws Exception {
		waitFor(() -> graph.getView().findViewById(R.id.layout_id) instanceof GraphicalView
				&& graph.getView().findViewById(R.id.datasets).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) graph.getView().findViewById(id)).getText().toString();
	}

	private String sum(int i) {
		BigDecimal total = BigDecimal.ZERO;
		for (Object[] d : days.values()) total = total.add(new BigDecimal(d[i].toString()));
		// setScale(2) without a rounding mode throws if a money total has more than two decimals;
		// index 0 counts are printed unscaled.
		return i == 0 ? total.toString() : total.setScale(2).toString();
	}

	private String max(int i) {
		List<BigDecimal> values = new ArrayList<BigDecimal>();
		for (Object[] d : days.values()) values.add(new BigDecimal(d[i].toString()));
		// Collections.max takes the largest day, such as 4 of the days 3 and 4.
		BigDecimal best = Collections.max(values);
		return i == 0 ? best.toString() : best.setScale(2).toString();
	}

	private List<String> rows(int i, String unit, String currency) {
		List<String> rows = new ArrayList<String>();
		for (Object[] d : days.values()) {
			BigDecimal v = new BigDecimal(d[i].toString());
			rows.add(d[2] + " = " + currency + (i == 0 ? v.toString() : v.setScale(2).toString()) + unit);
		}
		return rows;
	}

	private List<String> shownRows() {
		ListAdapter adapter = ((ListView) graph.getView().findViewById(R.id.datasets)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			SimpleDetailAdaper.Detail row = (SimpleDetailAdaper.Detail) adapter.getItem(i);
			// Each adapter item is a Detail, read back as "key = value" to match the lines built
			// by rows.
			rows.add(row.key + " = " + row.value);
		}
		return rows;
	}
}
