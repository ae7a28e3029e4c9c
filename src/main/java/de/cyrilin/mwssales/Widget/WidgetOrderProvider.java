/*
 * Keeps the order widgets up to date by sending every non-null broadcast, with its action, to
 * UpdateService, which rebuilds the views for each widget of this provider on its worker thread.
 * buildUpdate counts the orders for the title, binds the list to WidgetOrderService, and wires the
 * refresh button so that it broadcasts ACTION_WIDGET_REFRESH back here. It also sets the row tap
 * template, which opens LoginActivity. The action decides the rest: a refresh shows the progress
 * bar, and any non-null action other than header-only reloads the list. That reload, through the
 * factory, then requests the header-only update that brings the button back.
 */
package de.cyrilin.mwssales.Widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchService;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Session.LoginActivity;

public class WidgetOrderProvider extends AppWidgetProvider {
    /**
     * Key of the extra that each list row adds through its fill-in intent.
     */
    public static String EXTRA_WORD = "de.cyrilin.mwssales.Widget.RootActivity.WORD";
    public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
    /**
     * Action for rebuilding the title and the refresh controls without asking the list to reload.
     */
    public static String ACTION_WIDGET_REFRESH_HEADER = "ActionReceiverUpdateHeaderOnly";

    @Override
    public void onUpdate(final Context ctxt, final AppWidgetManager mgr, final int[] appWidgetIds) {
        ctxt.startService(new Intent(ctxt, UpdateService.class));
    }

    @Override
    public void onReceive(final Context ctxt, final Intent intent) {
        // Both branches send the intent's action on to the service, null included, so
        // super.onReceive runs only for a null intent and system update broadcasts reach the
        // service instead of onUpdate.
        if ((intent != null) && (intent.getAction() == null)) {
            final Intent myIntent = new Intent(ctxt, UpdateService.class);
            myIntent.setAction(null);
            ctxt.startService(myIntent);
        }
        else if ((intent != null) && (intent.getAction() != null)) {
            final Intent myIntent = new Intent(ctxt, UpdateService.class);
            myIntent.setAction(intent.getAction());
            ctxt.startService(myIntent);
        }
        else {
            super.onReceive(ctxt, intent);
        }
    }

    public static class UpdateService extends IntentService {
        public UpdateService() {
            super("WidgetOrderProvider$UpdateService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onHandleIntent(final Intent intent) {
            final ComponentName me = new ComponentName(this, WidgetOrderProvider.class);
            final AppWidgetManager mgr = AppWidgetManager.getInstance(this);
            // Every widget instance of this provider gets a fresh RemoteViews built with the same
            // action.
            final int[] appWidgetIds = mgr.getAppWidgetIds(me);
                for (int i = 0; i < appWidgetIds.length; i++) {
                    mgr.updateAppWidget(appWidgetIds[i], buildUpdate(this, appWidgetIds[i], intent.getAction()));
                }
        }

        private RemoteViews buildUpdate(
                final Context context, final int widgetID, final String actionType) {
            final Intent svcIntent = new Intent(context, WidgetOrderService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            // Intent equality ignores extras, so putting the intent's own URI into its data keeps
            // each widget id's service intent distinct and gives each widget its own adapter.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            final RemoteViews widget = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            widget.setEmptyView(R.id.widget_order_list_view, R.id.widget_order_empty_view);

            try {
                if (widget!= null) {
                    final Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());
                    final ContentResolver resolver = context.getContentResolver();
                    final Cursor mycursor = resolver.query(
                            orderURL,
                            null,
                            null,
                            null,
                            "purchaseDate " + OrdersDataSource.getSortingFlag(OrdersDataSource.getSorting())
                    );

                    // For example, with 5 orders in the provider the title reads "(5) " followed
                    // by the section title string.
                    widget.setTextViewText(R.id.widget_titel, "(" + String.valueOf(mycursor.getCount() + ") " + context.getString(R.string.title_section1)));
                    mycursor.close();

                    // API 14 and later use the setRemoteAdapter form without a widget id; older
                    // versions need the id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        widget.setRemoteAdapter(
                                R.id.widget_order_list_view,svcIntent);
                    }
                    else {
                        widget.setRemoteAdapter(widgetID,
                                R.id.widget_order_list_view,svcIntent);
                    }

                    final Intent refreshIntent = new Intent(context, WidgetOrderProvider.class);
                    refreshIntent.setAction(WidgetOrderProvider.ACTION_WIDGET_REFRESH);
                    // Request code 0 and no flags give every widget the same refresh broadcast.
                    final PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);

                    widget.setOnClickPendingIntent(R.id.widget_refresh_button, actionPendingIntent);
                    // For example, a refresh tap arrives with ACTION_WIDGET_REFRESH and the
                    // progress bar replaces the button. The list reload then leads to a
                    // header-only update, which lands in the else branch and shows the button
                    // again.
                    if ((actionType != null) && (actionType.equalsIgnoreCase(WidgetOrderProvider.ACTION_WIDGET_REFRESH))) {
                        widget.setViewVisibility(R.id.widget_refresh_processbar, View.VISIBLE);
                        widget.setViewVisibility(R.id.widget_refresh_button, View.GONE);
                    }
                    else {
                        widget.setViewVisibility(R.id.widget_refresh_processbar, View.GONE);
                        widget.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);
                    }

                    // SINGLE_TOP together with CLEAR_TOP reuses an existing LoginActivity instead
                    // of stacking a new one, and FLAG_UPDATE_CURRENT refreshes the extras of an
                    // already existing pending intent.
                    final Intent clickIntent = new Intent(context, LoginActivity.class);
                    clickIntent.putExtra(OrderFetchService.INTENT_EXTRA, OrderFetchService.INTENT_EXTRA_ORDER_ARG);
                    clickIntent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    final PendingIntent clickPI=PendingIntent.getActivity(context, 0,
                            clickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    widget.setPendingIntentTemplate(R.id.widget_order_list_view, clickPI);
                    // A null action or the header-only action skips this, and any other action
                    // makes the widget host call the factory's onDataSetChanged.
                    if ((actionType != null) && (!actionType.equalsIgnoreCase(WidgetOrderProvider.ACTION_WIDGET_REFRESH_HEADER))) {
                        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widget_order_list_view);
                    }
                }
            }
            catch (Exception e){
                Log.d("WidgetOrderProvider",e.getMessage());
            }
            return(widget);
        }
    }
}
