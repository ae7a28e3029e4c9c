/*
 * Checks the order home-screen widget end to end. Orders are loaded into storage and a
 * WidgetOrderProvider widget is created in Robolectric's AppWidgetManager. Robolectric only
 * records started services and does not run them, so each UpdateService intent the provider starts
 * is run by hand through update(). The rows come from WidgetOrderService's factory, and the header
 * count, row ids and texts, and refresh button state are compared against the stored order ids.
 */
package de.cyrilin.mwssales.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderTestSupport;
import de.cyrilin.mwssales.R;

/** J74 the order widget: header count and rows from the provider, the refresh button. */
public class OrderWidgetJobTest extends OrderTestSupport {

	@Test
	public void widgetShowsTheStoredOrdersAndRefreshes() throws Exception {
		behindTheGate();
		activeAccount();
		OrdersLoaderHelper.getInstance().loadOrderFromInternetWithEmail(null, true, false);
		List<String> stored = storedIds();
		Application app = MWSSalesApplication.getSharedInstance();
		ShadowApplication shadowApp = Shadows.shadowOf(app);
		// Drops the services recorded while loading, so the next recorded service is the one
		// triggered by creating the widget.
		shadowApp.clearStartedServices();

		ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetOrderProvider.class, R.layout.widget_layout);
		update(shadowApp.getNextStartedService());
		View widget = widgets.getViewFor(id);
		assertEquals("(" + stored.size() + ") " + app.getString(R.string.title_section1), ((TextView) widget.findViewById(R.id.widget_titel)).getText().toString());

		RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetOrderService.class).create().get()
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		rows.onDataSetChanged();
		assertEquals(stored.size(), rows.getCount());
		// Item ids must be stable. Asked before any view is built and again after row 1 is built,
		// row 0 keeps the same id, and rows 0 and 1 differ.
		long firstId = rows.getItemId(0); // asked before any row is built
		rows.getViewAt(1);
		assertEquals(firstId, rows.getItemId(0));
		assertTrue(firstId != rows.getItemId(1));
		// apply inflates the row's RemoteViews into a real view so its texts can be searched for
		// the first stored order id and its channel text.
		String first = texts(rows.getViewAt(0).apply(app, new FrameLayout(app)), new StringBuilder()).toString();
		assertTrue(first, first.contains(stored.get(0)) && first.contains("Anna Koch") && first.contains("MFN (DE)"));

		shadowApp.clearStartedServices();
		widget.findViewById(R.id.widget_refresh_button).performClick();
		idle();
		// Clicking refresh must start UpdateService with the refresh action. Running it shows the
		// progress bar and hides the button until the rows reload.
		Intent refresh = shadowApp.getNextStartedService();
		assertEquals(WidgetOrderProvider.ACTION_WIDGET_REFRESH, refresh.getAction());
		update(refresh);
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_refresh_processbar).getVisibility());
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_refresh_button).getVisibility());

		// an order stored meanwhile; the host reloads the rows, and they ask for the header: the count of now, the button back
		OrdersLoaderHelper.getInstance().loadOrderFromInternet("302-4711030-5500210", true, false);
		shadowApp.clearStartedServices();
		rows.onDataSetChanged();
		assertEquals(stored.size() + 1, rows.getCount());
		// After the clear, the update started by onDataSetChanged is the only recorded service, so
		// getNextStartedService returns it.
		update(shadowApp.getNextStartedService());
		assertEquals("(" + (stored.size() + 1) + ") " + app.getString(R.string.title_section1), ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_titel)).getText().toString());
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_refresh_button).getVisibility());
	}

	/**
	 * Checks that the intent targets UpdateService, then builds that IntentService and calls
	 * onHandleIntent directly on the test thread. The widget views are therefore updated before
	 * this method returns.
	 */
	private static void update(Intent intent) {
		assertEquals(WidgetOrderProvider.UpdateService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(WidgetOrderProvider.UpdateService.class, intent).create().get().onHandleIntent(intent);
	}
}
