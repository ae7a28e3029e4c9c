/*
 * Chooses which sectioned cursor adapter shows the order list and stores that choice as a string
 * under the OrderViewAdapter key in the application's preferences. getDefault reads the stored
 * choice and builds the matching adapter. next flips the choice between SIMPLE and COMPLEX, saves
 * it through setDefault, and returns the new adapter. getSelectedAdapter is the single place that
 * maps an enum value to an adapter class.
 */
package de.cyrilin.mwssales.Order.OrderAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.CursorAdapter;

import de.cyrilin.mwssales.MWSSalesApplication;

public class AdapterOrderFactory {

    public final static String PREFERENCE_ORDER_DEFAULT_VIEW_ADAPTER = "OrderViewAdapter";

    public static CursorAdapter getDefault(Context context, Cursor cursor) {
        // get the default setting
        MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
        SharedPreferences settings = app.getPreferences();
        // When nothing is stored, SIMPLE's toString is the fallback, so a fresh install gets the
        // simple adapter.
        ViewOrderAdapterStatusEnum value = ViewOrderAdapterStatusEnum.fromValue(settings.getString(PREFERENCE_ORDER_DEFAULT_VIEW_ADAPTER, ViewOrderAdapterStatusEnum.SIMPLE.toString()));

        return getSelectedAdapter(value, context, cursor);
    }

    public static CursorAdapter getSelectedAdapter(ViewOrderAdapterStatusEnum value, Context context, Cursor cursor) {
        // Any value other than SIMPLE or COMPLEX also gets the simple adapter. Calling equals on
        // value means a null value throws.
        if (value.equals(ViewOrderAdapterStatusEnum.SIMPLE))
            return new SectionedListOrderSimplyAdapter(context, cursor);
        else if (value.equals(ViewOrderAdapterStatusEnum.COMPLEX))
            return new SectionedListOrderComplexAdapter(context, cursor);
        else
            return new SectionedListOrderSimplyAdapter(context, cursor);
    }

    public static void setDefault(ViewOrderAdapterStatusEnum value) {
        MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
        SharedPreferences settings = app.getPreferences();
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(PREFERENCE_ORDER_DEFAULT_VIEW_ADAPTER, value.toString());
        // commit writes synchronously, so a following getDefault already sees the new choice.
        ed.commit();
    }

    public static CursorAdapter next(Context context, Cursor cursor) {
        MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
        SharedPreferences settings = app.getPreferences();
        String prefStr = settings.getString(PREFERENCE_ORDER_DEFAULT_VIEW_ADAPTER, ViewOrderAdapterStatusEnum.SIMPLE.toString());
        ViewOrderAdapterStatusEnum value = ViewOrderAdapterStatusEnum.fromValue(prefStr);
        // A stored SIMPLE becomes COMPLEX and a stored COMPLEX becomes SIMPLE. Any other value is
        // saved back unchanged and yields the simple adapter.
        if (value.equals(ViewOrderAdapterStatusEnum.SIMPLE))
            value = ViewOrderAdapterStatusEnum.COMPLEX;
        else if (value.equals(ViewOrderAdapterStatusEnum.COMPLEX))
            value = ViewOrderAdapterStatusEnum.SIMPLE;

        setDefault(value);
        return getSelectedAdapter(value, context, cursor);
    }

}
