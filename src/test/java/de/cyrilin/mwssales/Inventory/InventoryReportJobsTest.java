/*
 * Drives the inventory report jobs end to end through the UI, the report helper and the alarm
 * manager, and checks what lands in the inventory provider. Most tests start RootActivity, open
 * the inventory page, pick entries in the report manager dialog and then poll with waitFor,
 * because requests and imports run on background threads. The static helper reads and clears the
 * pending report request that the dialog's choices depend on. The timer tests find alarms by their
 * PendingIntent request code. The last two tests fire the one-time alarm and start the order
 * service without any UI.
 */
package de.cyrilin.mwssales.Inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.Inventory.AlarmManager.AlarmManagerInventory;
import de.cyrilin.mwssales.Inventory.AlarmManager.AlarmManagerInventoryBroadcastReceiver;
import de.cyrilin.mwssales.Inventory.Helper.CVSFileFactory;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

/** J37 request a report, J38 its info and cancel, J39 check and import, J40 a recent report, J41 timers, J42 the timer's request, J70 the service's import. */
public class InventoryReportJobsTest extends InventoryTestSupport {

	/**
	 * String resource ids of the report manager's entries. reportManager picks an entry by
	 * comparing its title with getString of the id, so 0 is free to mean "close without choosing".
	 */
	private static final int NEW = R.string.inventory_context_menu_action1, UPDATE = R.string.inventory_context_menu_action2,
			INFO = R.string.inventory_context_menu_action3, CANCEL = R.string.inventory_context_menu_action4,
			CHECK = R.string.inventory_context_menu_action5, FBA = R.string.inventory_context_menu_action6;
	/**
	 * Shared by every test; it sees the same stored pending request that the report manager dialog
	 * uses to pick its entries.
	 */
	private static final ReportHelper helper = new ReportHelper();

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The order of the ids is kept, so the result compares equal to reportManager's title list
	 * only if the dialog shows the entries in that same order.
	 */
	private static List<String> strings(int... ids) {
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++) out[i] = string(ids[i]);
		return Arrays.asList(out);
	}

	/** Requests a report through the report manager; the type stored for the pending request. */
	private static String request(RootActivity root, int choice) throws Exception {
		reportManager(root, choice);
		// The request finishes off the main thread, so the pending request info is polled until it
		// has been stored before its type is read.
		waitFor(() -> helper.loadRequestReportInfo() != null);
		return helper.loadRequestReportInfo().getReportType();
	}

	private static void check(RootActivity root) throws Exception {
		reportManager(root, CHECK);
		// The tests read the stored rows only once the pending request has been removed, which is
		// what the check-and-import path does when it finishes.
		waitFor(() -> !helper.isRequestReportInfo());
	}

	@Test
	public void newReportIsRequestedThenCheckedAndImported() throws Exception {
		RootActivity root = startRoot();
		final InventoryListFragment list = openInventory(root);
		assertEquals("_GET_MERCHANT_LISTINGS_DATA_", request(root, NEW));
		// While a request is pending, the dialog offers INFO, CANCEL and CHECK in place of NEW,
		// UPDATE and FBA.
		assertEquals(strings(INFO, CANCEL, CHECK), reportManager(root, CHECK));
		// Eleven rows are the last-update header plus the ten stored items asserted below.
		waitFor(() -> list.getListView().getCount() == 11);
		List<String> rows = rows(list.getListView());
		assertTrue(rows.get(0).startsWith(string(R.string.text_last_update)));
		// Row text comes from texts(): each visible, non-empty TextView followed by " | ".
		assertTrue(rows.get(1), rows.get(1).startsWith("Der stille Garten: Roman | B00SI00001 | EUR 22.50 | 14"));
		assertEquals(10, stored().size());
		assertEquals("AMAZON_EU", stored("EL-KOPFH-BT").getFulfillment_channel());
		assertEquals("4012345000042", stored("EL-KOPFH-BT").getProduct_id());
		assertFalse(helper.isRequestReportInfo());
	}

	@Test
	public void updateAndFbaReportsRefreshPricesAndStock() throws Exception {
		RootActivity root = startRoot();
		importListings();
		assertEquals("", stored("EL-KOPFH-BT").getQuantity()); // the listings report leaves the FBA stock out
		openInventory(root);
		// Choice 0 only reads the titles and dismisses the dialog. With no request pending, the
		// three request entries are shown.
		assertEquals(strings(NEW, UPDATE, FBA), reportManager(root, 0));
		assertEquals("_GET_AFN_INVENTORY_DATA_", request(root, FBA));
		check(root);
		assertEquals("40", stored("EL-KOPFH-BT").getQuantity());
		assertEquals("12", stored("KU-BRETT-EI").getQuantity());
		assertEquals("14", stored("BK-GARTEN-01").getQuantity());

		// After the price is changed through the helper, the UPDATE (open listings) report must
		// carry the new price into the stored row.
		helper.setPrice("19.90", "BK-GARTEN-01");
		assertEquals("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_", request(root, UPDATE));
		check(root);
		assertEquals("19.90", stored("BK-GARTEN-01").getPrice());
		// The update changes existing rows only; the row count stays at ten.
		assertEquals(10, stored().size());
	}

	@Test
	public void pendingRequestShowsItsInfoOrIsCancelled() throws Exception {
		RootActivity root = startRoot();
		openInventory(root);
		request(root, NEW);
		String first = helper.loadRequestReportInfo().getReportRequestId();
		reportManager(root, CANCEL);
		waitFor(() -> !helper.isRequestReportInfo());
		// The cancelled request can still be looked up by its id, now with the cancelled status.
		assertEquals("_CANCELLED_", helper.getReportRequestInfoWithRequestID(first).getReportProcessingStatus());

		request(root, NEW);
		reportManager(root, INFO);
		// The info dialog is filled after a lookup, so the test waits until the latest dialog
		// contains the request-id view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ReportRequestId) != null);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(helper.loadRequestReportInfo().getReportRequestId(), ((TextView) info.findViewById(R.id.ReportRequestId)).getText().toString());
		assertEquals(string(R.string.report_GET_MERCHANT_LISTINGS_DATA_), ((TextView) info.findViewById(R.id.ReportType)).getText().toString());
		assertEquals("_DONE_", ((TextView) info.findViewById(R.id.ReportProcessingStatus)).getText().toString());
	}

	/** The list of the last-reports dialog (the list's report-list item), once it is shown. */
	private static ListView reportList(RootActivity root) throws Exception {
		menu(root, 3);
		// ProgressDialog extends AlertDialog, so it is excluded, and the title is compared so that
		// only the last-reports dialog passes while loading is still going on.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& string(R.string.dialog_titel_last_reports).equals(String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		return (ListView) Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
	}

	@Test
	public void recentReportIsPickedFromTheListAndImported() throws Exception {
		RootActivity root = startRoot();
		// Requests and checks a report directly and then deletes the pending request, so the
		// import can only come from picking it in the list.
		helper.requestMerchantListingsData();
		String reportId = helper.checkReport();
		helper.deleteRequestReportInfo();
		final InventoryListFragment list = openInventory(root);
		ListView reports = reportList(root);
		assertEquals(1, reports.getAdapter().getCount());
		String row = texts(reports.getAdapter().getView(0, null, reports), new StringBuilder()).toString();
		// The row ends with the translated report type, the report id and the trailing separator
		// that texts() adds.
		assertTrue(row, row.endsWith(string(R.string.report_GET_MERCHANT_LISTINGS_DATA_) + " | ID " + reportId + " | "));
		reports.performItemClick(null, 0, 0);
		waitFor(() -> list.getListView().getCount() == 11);
		assertEquals("22.50", stored("BK-GARTEN-01").getPrice());
	}

	@Test
	public void reportThatCannotBeDownloadedLeavesTheInventory() throws Exception {
		RootActivity root = startRoot();
		importListings();
		final InventoryListFragment list = openInventory(root);
		ListView reports = reportList(root);
		standin.MwsStandIn.reset(); // the report is gone at the marketplace
		reports.performItemClick(null, 0, 0);
		// drainTasks waits for the download-and-import AsyncTasks to finish, even though nothing
		// visible changes.
		drainTasks();
		assertEquals(10, stored().size());
		assertEquals(11, list.getListView().getCount());
		ReportInfo info = new ReportInfo();
		info.setReportType("_GET_MERCHANT_LISTINGS_DATA_");
		assertFalse(new CVSFileFactory().writeCVSToDB(RuntimeEnvironment.getApplication().getCacheDir() + "/report.missing.temp", info, true)); // no file to read
		assertEquals(10, stored().size());
	}

	/**
	 * Returns the scheduled alarm whose PendingIntent has the given request code, or null if there
	 * is none. That request code tells the repeating timer apart from the one-time timer.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(alarms).getScheduledAlarms())
			if (a.operation != null && Shadows.shadowOf(a.operation).getRequestCode() == requestCode) return a;
		return null;
	}

	/** The timer dialog of the menu item, set for the day (one-time timers) and time. */
	private static void setTimer(RootActivity root, int item, Calendar day, int hour) {
		menu(root, item);
		Dialog setup = ShadowDialog.getLatestDialog();
		// Only the one-time dialog sets a date; when day is null, the day the dialog already shows
		// is kept.
		if (day != null) ((DatePicker) setup.findViewById(R.id.pickerdate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) setup.findViewById(R.id.pickertime)).setHour(hour);
		((TimePicker) setup.findViewById(R.id.pickertime)).setMinute(30);
		// The minute is always 30, so a call with hour 6 asks for 06:30.
		setup.findViewById(R.id.setalarm).performClick();
	}

	private static String timerInfo(RootActivity root, int field) {
		// Menu item 9 opens the timer info dialog; field selects the repeating or one-time status
		// view.
		menu(root, 9);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(field)).getText().toString();
	}

	@Test
	public void timersAreSetShownAndStopped() throws Exception {
		RootActivity root = startRoot();
		openInventory(root);
		// Item 5 sets the repeating timer; it must repeat once a day at 6 × 60 + 30 = 390 minutes
		// past midnight.
		setTimer(root, 5, null, 6);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_REPEAT).getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_REPEAT).getIntervalMs());
		assertEquals(6 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		setTimer(root, 7, day, 6); // in the past: refused
		assertEquals("Invalid Date/Time", ShadowToast.getTextOfLatestToast());
		assertEquals(null, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME));
		// The day goes from yesterday (-1) to tomorrow (+2), which the dialog accepts.
		day.add(Calendar.DATE, 2);
		setTimer(root, 7, day, 6);
		at.setTimeInMillis(alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME).getTriggerAtMs());
		// An interval of 0 marks a one-shot alarm.
		assertEquals(0, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME).getIntervalMs());
		assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		String on = "Status: " + string(R.string.text_on) + " / " + string(R.string.text_date) + ": ";
		assertTrue(timerInfo(root, R.id.infoOnOffRepeat).startsWith(on));
		assertTrue(timerInfo(root, R.id.infoOnOffOneTime).startsWith(on));

		// Items 6 and 8 stop the repeating and the one-time timer; both alarms must then be gone.
		menu(root, 6);
		menu(root, 8);
		assertEquals(null, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_REPEAT));
		assertEquals(null, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME));
		assertTrue(timerInfo(root, R.id.infoOnOffOneTime).startsWith("Status: " + string(R.string.text_off)));
	}

	@Test
	public void firedOneTimeTimerRequestsTheReportAndNotifies() throws Exception {
		// No activity is started: the session and the account are set directly, as the receiver
		// needs them.
		behindTheGate();
		activeAccount();
		AlarmManagerInventory timers = MWSSalesApplication.getSharedInstance().getAlarmManagerInventory();
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.HOUR, 1);
		timers.onetimeTimer(soon);
		alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME).operation.send(); // fired: the manifest's receiver gets it
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver's work is asynchronous, so the test polls for notification id 4.
		waitFor(() -> Shadows.shadowOf(notifications).getNotification(4) != null);
		assertEquals(string(R.string.text_timer_inventory_request_new_report), Shadows.shadowOf(notifications).getNotification(4).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_", helper.loadRequestReportInfo().getReportType());
		assertEquals("_DONE_", helper.getReportRequestInfoWithRequestID(helper.loadRequestReportInfo().getReportRequestId()).getReportProcessingStatus());
		// Firing clears the one-time preference and leaves no one-time alarm scheduled.
		assertFalse(timers.getOneTimePreferences());
		assertEquals(null, alarm(AlarmManagerInventoryBroadcastReceiver.REQUEST_CODE_ONE_TIME));
	}

	@Test
	public void serviceImportsTheDoneReportAfterTheOrderFetch() throws Exception {
		behindTheGate();
		activeAccount();
		// A merchant listings request is pending before the service runs, so its run must import
		// that report after fetching the orders.
		helper.requestMerchantListingsData();
		final OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		service.onStartCommand(null, 0, 1);
		// The service works in the background; its activity object reports busy until the run,
		// import included, is over.
		waitFor(() -> !service.getActivityObject().isBusy());
		assertFalse(helper.isRequestReportInfo());
		assertEquals(10, stored().size());
		assertEquals("14", stored("BK-GARTEN-01").getQuantity());
		assertTrue(InventoryListFragment.loadLastInventoryUpdate() != null);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(notifications).getNotification(2);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith(string(R.string.text_service_finished)));
		// Notification id 2's content intent carries the inventory argument, so tapping it leads
		// to the inventory.
		assertEquals(OrderFetchService.INTENT_EXTRA_INVENTORY_ARG, Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra(OrderFetchService.INTENT_EXTRA));
	}
}
