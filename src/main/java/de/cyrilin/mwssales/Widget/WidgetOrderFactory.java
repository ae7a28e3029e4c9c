/*
 * Feeds the order list inside the home-screen widget, building one row per record from the orders
 * content provider. onDataSetChanged replaces the single shared cursor, and getCount, getViewAt
 * and getItemId all read from it until onDestroy closes it. Each row is filled from an Order read
 * at the cursor position and gets a fill-in intent that merges into the tap template set by
 * WidgetOrderProvider. After every requery it asks for a header-only widget update, so the title
 * count follows the list.
 */
package de.cyrilin.mwssales.Widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;

public class WidgetOrderFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private ContentResolver resolver;
    private Cursor cursor;
    private OrdersDataSource helper;
    private int appWidgetId;
    private OrderDisplayHelper displayHelper;


    public WidgetOrderFactory(final Context context, final Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the launching intent has no widget id extra.
        this.appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        this.resolver = context.getContentResolver();
        this.helper = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource();
        this.displayHelper = new OrderDisplayHelper();
    }

    /**
     * A null projection and selection return all columns of all rows, and the rows are ordered by
     * purchase date in the direction of the current sort setting.
     */
    private Cursor getNewCursor() {
        final Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());
        return resolver.query(
                orderURL,
                null,
                null,
                null,
                "purchaseDate " + OrdersDataSource.getSortingFlag(OrdersDataSource.getSorting())
        );
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        return (cursor != null ? cursor.getCount() : 0);
    }

    @Override
    public RemoteViews getViewAt(final int position) {
        final RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row_layout);

        try {
            // Moves the shared cursor to the row, and cursorToOrder then reads from that row;
            // before the first onDataSetChanged the cursor is null and the resulting exception is
            // caught below.
            cursor.moveToPosition(position);
            final Order myorder = helper.cursorToOrder(cursor);

            // The buyer name is looked up by method name through the display helper, which falls
            // back to the unknown-value text in parentheses.
            row.setTextViewText(
                    R.id.txtName,
                    displayHelper.getSafeString(
                            myorder,
                            "getBuyerName",
                            "("+ MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value)+")"
                    ));
            row.setTextViewText(R.id.txtAmazonID, myorder.getAmazonOrderId());
            row.setTextViewText(R.id.txtStatus, myorder.getOrderStatus().translate());
            row.setTextViewText(R.id.rightText1, TimeTools.dateAndTimeFormat(TimeTools.toRawDate(myorder.getPurchaseDate())));
            row.setTextViewText(R.id.rightText2, displayHelper.countOfOrderItems(myorder).toString() + " " + MWSSalesApplication.getSharedInstance().getString(R.string.text_items));
            final String channel = myorder.getFulfillmentChannel().toString() + " (" + displayHelper.getAccountCountry() + ")";
            row.setTextViewText(R.id.rightText3, channel);
            // A missing total shows the unknown-value text without parentheses; otherwise the text
            // is the currency code, a space and the amount.
            if (myorder.getOrderTotal() != null) {
                row.setTextViewText(R.id.rightText4,
                        myorder.getOrderTotal().getCurrencyCode() + " " + myorder.getOrderTotal().getAmount()
                );
            }
            else{
                row.setTextViewText(R.id.rightText4,context.getString(R.string.text_unkown_value));
            }
        } catch (Exception e) {
            Log.d("WidgetOrderFactory",e.getMessage());
        }

        // This fill-in intent adds the widget_tap extra to the list's pending intent template, so
        // a tap on any row opens the same activity.
        final Intent intent = new Intent();
        final Bundle extras = new Bundle();
        extras.putString(WidgetOrderProvider.EXTRA_WORD, "widget_tap");
        intent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.rootWidgetLayout, intent);

        return(row);
    }

    @Override
    public RemoteViews getLoadingView() {
        return(new RemoteViews(context.getPackageName(),
                R.layout.widget_empty_layout));
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(final int position) {
        // The id is read at the given position; without a cursor or a row there, the position
        // itself is the id.
        return(cursor!=null&&cursor.moveToPosition(position)?cursor.getInt(cursor.getColumnIndex("_id")):position);
    }

    /**
     * Ids come from the provider's _id column through getItemId, so they stay the same for a row
     * across reloads.
     */
    @Override
    public boolean hasStableIds() {
        return(true);
    }

    @Override
    public void onDataSetChanged() {
        // Closes the old cursor before replacing it; the new query picks up both changed orders
        // and a changed sort setting.
        if (cursor != null) {
            cursor.close();
        }

        cursor = getNewCursor();

        // Passes the header-only action, and buildUpdate does not notify the list for that action,
        // so this refresh does not trigger another onDataSetChanged.
        MWSSalesApplication.getSharedInstance().updateWidget(WidgetOrderProvider.ACTION_WIDGET_REFRESH_HEADER);

    }

}
