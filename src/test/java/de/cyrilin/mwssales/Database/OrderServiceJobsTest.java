/*
 * Covers the background order fetch service, the alarm that starts it, and the orders content
 * provider. The service works asynchronously, so the tests wait on its busy flag, or on idle when
 * the fetch never starts. After a fetch the tests compare the stored order ids with the ids the
 * seed gives for the same filters, then check the notification. The alarm tests fire the alarm's
 * saved intent by hand to see whether a service start follows. The provider test carries one order
 * through insert, update and delete, along with its items and payment parts.
 */
package de.cyrilin.mwssales.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.PaymentExecutionDetailItem;
import de.cyrilin.mwssales.Amazon.Orders.model.PaymentExecutionDetailItemList;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchServiceScheduleReceiver;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchStartServiceReceiver;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderTestSupport;
import de.cyrilin.mwssales.Preferences.GlobalPreferenceFragment;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Session.LoginActivity;

/** J69 the periodic order fetch, J72 its alarm from the boot receiver and the settings, J75 the orders provider. */
public class OrderServiceJobsTest extends OrderTestSupport {

	private static final String OLD = "302-4711030-5500210"; // 170 hours old: outside the fetch window

	@Test
	public void fetchStoresTheNewOrdersAndNotifiesTheirCount() throws Exception {
		behindTheGate();
		activeAccount();
		// Stores the old order first; later it must still be stored after the fetch.
		OrdersLoaderHelper.getInstance().loadOrderFromInternet(OLD, true, false);
		final OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		// Called directly, with start id 1.
		service.onStartCommand(new Intent(), 0, 1);
		// Busy right after the start shows the fetch runs in the background.
		assertTrue(service.getActivityObject().isBusy());
		waitFor(() -> !service.getActivityObject().isBusy());

		// The ids the fetch is expected to store.
		Set<String> fetched = seedIds(window(2), DEFAULT_STATUSES, ALL_CHANNELS);
		Set<String> stored = set(storedIds());
		// remove returns true only if the old order was still there. Removing it leaves just the
		// fetched ids to compare.
		assertTrue(stored.remove(OLD)); // the background fetch keeps what was stored
		assertEquals(fetched, stored);
		Notification note = Shadows.shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
		// The notification number is the count of new orders.
		assertEquals(fetched.size(), note.number);
		assertTrue(Shadows.shadowOf(note).getContentText().toString().startsWith(app().getString(R.string.text_service_finished)));
		// The sound URI ends in a resource id, and its type name "raw" shows the sound is a raw
		// resource.
		assertEquals("raw", app().getResources().getResourceTypeName(Integer.parseInt(note.sound.getLastPathSegment())));
		// Tapping opens LoginActivity with "order" as the extra.
		Intent tap = Shadows.shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("order", tap.getStringExtra(OrderFetchService.INTENT_EXTRA));
	}

	@Test
	public void fetchRunsAfterALookupWithoutAccount() throws Exception {
		behindTheGate();
		// A lookup before any MWS account exists returns null instead of throwing, and it must not
		// keep the later fetch from running.
		assertNull(OrdersLoaderHelper.getInstance().loadOrderFromInternet(OLD, true, true)); // find by id before an MWS account exists
		activeAccount();
		final OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		waitFor(() -> !service.getActivityObject().isBusy());
		assertEquals(seedIds(window(2), DEFAULT_STATUSES, ALL_CHANNELS), set(storedIds()));
	}

	@Test
	public void fetchStaysOffWithAnExpiredSession() throws Exception {
		// What behindTheGate returns is marked expired before the service starts.
		behindTheGate().setExpire(true);
		activeAccount();
		OrderFetchService service = Robolectric.buildService(OrderFetchService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		// No busy phase to wait on here, so pending work is run with idle.
		idle();
		// The service neither fetched, nor stored, nor notified.
		assertEquals(false, service.getActivityObject().isBusy());
		assertTrue(storedIds().isEmpty());
		assertNull(Shadows.shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1));
	}

	@Test
	public void bootSchedulesTheAlarmAndTheSettingsChangeIt() throws Exception {
		ShadowApplication shadowApp = Shadows.shadowOf(app());
		// The boot broadcast schedules the repeating alarm.
		new OrderFetchServiceScheduleReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = fetchAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The default interval is 10 minutes, 600000 ms.
		assertEquals(10 * 60000, alarm.interval);
		// The first run lies more than 20 seconds after scheduling.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 20000);
		// Cleared first, so the next started service can only come from firing the alarm's intent.
		shadowApp.clearStartedServices();
		new OrderFetchStartServiceReceiver().onReceive(app(), Shadows.shadowOf(alarm.operation).getSavedIntent());
		assertEquals(OrderFetchService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		RootActivity root = startRoot();
		// Opens the menu row that leads to the global settings, as the cast below requires.
		clickMenuRow(root, 5);
		GlobalPreferenceFragment settings = (GlobalPreferenceFragment) root.getActiveFragment();
		// Changing the timer to 30 reschedules the alarm at 30 minutes, 1800000 ms.
		change(settings.findPreference(GlobalPreferenceFragment.BACKGROUND_SERVICE_TIMER_PREF), "30");
		assertEquals(30 * 60000, fetchAlarm().interval);

		// Turned off, the alarm may still fire, but its receiver starts no service.
		change(settings.findPreference(GlobalPreferenceFragment.BACKGROUND_SERVICE_ON_OFF_SWITCHER_PREF), false);
		shadowApp.clearStartedServices();
		new OrderFetchStartServiceReceiver().onReceive(app(), Shadows.shadowOf(fetchAlarm().operation).getSavedIntent());
		assertNull(shadowApp.getNextStartedService());
	}

	/** The last alarm set for the order fetch's start receiver. */
	private static ShadowAlarmManager.ScheduledAlarm fetchAlarm() {
		// The loop keeps overwriting found, so the last matching alarm wins; the result is null
		// when none matches.
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf((AlarmManager) app().getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms())
			if (String.valueOf(Shadows.shadowOf(a.operation).getSavedIntent().getComponent()).contains(OrderFetchStartServiceReceiver.class.getName())) found = a;
		return found;
	}

	@Test
	public void providerInsertsQueriesUpdatesAndDeletes() throws Exception {
		behindTheGate();
		activeAccount();
		String braun = "302-4711005-5500035";
		Order order = OrdersLoaderHelper.getInstance().loadOrderFromInternet(braun, false, false);
		// With no total, the insert must still succeed.
		order.setOrderTotal(null); // as the marketplace sends an order whose total is not known yet
		List<PaymentExecutionDetailItem> parts = new ArrayList<>(); // a COD order paid in two parts
		for (String method : new String[] {"COD", "GC"}) {
			PaymentExecutionDetailItem part = new PaymentExecutionDetailItem();
			part.setPayment(new Money());
			part.setPaymentMethod(method);
			parts.add(part);
		}
		// The parts are attached through a new list wrapper on the order.
		order.setPaymentExecutionDetail(new PaymentExecutionDetailItemList());
		order.getPaymentExecutionDetail().setPaymentExecutionDetailItem(parts);
		ContentResolver cr = app().getContentResolver();
		ContentValues values = new ContentValues();
		assertNull(cr.insert(OrderDatabaseProvider.CONTENT_URI, values)); // no order to write
		// The whole order travels as one serialized value in the row values.
		values.put(OrderDatabaseProvider.ORDER_OBJECT, OrderDatabaseProvider.serialize(order));
		Uri row = cr.insert(OrderDatabaseProvider.CONTENT_URI, values);
		// The new row's id is read from the returned URI.
		long id = ContentUris.parseId(row);
		// The provider exposes the order's status as a column of its own.
		assertEquals("Unshipped", column(cr, row, "orderStatus"));
		OrdersDataSource ds = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
		ds.openDatabase();
		List<String> methods = new ArrayList<>();
		// The payment parts come back in the order they were written.
		for (PaymentExecutionDetailItem part : ds.loadOrder(id).getPaymentExecutionDetail().getPaymentExecutionDetailItem()) methods.add(part.getPaymentMethod());
		ds.closeDatabase();
		assertEquals(Arrays.asList("COD", "GC"), methods);

		// The update passes no selection, so only the id set here ties it to the inserted row.
		order.setId(id);
		order.setOrderStatus(OrderStatusEnum.CANCELED);
		values.put(OrderDatabaseProvider.ORDER_OBJECT, OrderDatabaseProvider.serialize(order));
		cr.update(OrderDatabaseProvider.CONTENT_URI, values, null, null);
		assertEquals("Canceled", column(cr, row, "orderStatus"));

		// Loading the order's items gives two before the delete.
		assertEquals(2, new OrderItemLoaderHelper().loadOrderItems(braun).size());
		// Deleting through the item URI with the order id appended removes only that order's
		// items.
		cr.delete(Uri.withAppendedPath(OrderDatabaseProvider.ITEM_CONTENT_URI, braun), null, null);
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
		assertTrue(MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadOrderItems(braun).isEmpty());
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();

		// Deleting by row URI reports one row removed.
		assertEquals(1, cr.delete(row, null, null));
		assertTrue(storedIds().isEmpty());
		ds.openDatabase();
		// The payment parts are gone together with their order.
		assertEquals(0, DatabaseUtils.queryNumEntries(ds.getDatabase(), "PaymentExecutionDetailItem"));
		ds.closeDatabase();
	}

	/**
	 * Returns the first row's value of the column, or null when the query has no rows.
	 */
	private static String column(ContentResolver cr, Uri uri, String column) {
		Cursor c = cr.query(uri, new String[] {column}, null, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static Application app() {
		return MWSSalesApplication.getSharedInstance();
	}
}
