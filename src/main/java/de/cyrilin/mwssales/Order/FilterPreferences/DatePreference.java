/*
 * A dialog preference that picks a calendar day and keeps it as a long. onCreateDialogView builds
 * the picker, onBindDialogView loads the current value into it, and onDialogClosed reads the
 * chosen day back. All stored changes go through setDate, which keeps the field, the persisted
 * long and the summary in step.
 */
package de.cyrilin.mwssales.Order.FilterPreferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date chosen with a DatePicker, stored as epoch milliseconds (local midnight) with putLong,
 * which OrdersLoaderHelper reads with getLong. Without a stored value the picker shows today.
 */
public class DatePreference extends DialogPreference {

    /**
     * Set to the instant of construction, time of day included; it stays in use until something is
     * persisted.
     */
    private long value = System.currentTimeMillis();
    private DatePicker picker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(getContext());
        picker.setCalendarViewShown(false);
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Splits value into fields in the default time zone; Calendar.MONTH is zero-based, as
        // updateDate expects.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && picker != null) {
            picker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so picking 5 March stores 5 March 00:00:00.000
            // local, not the current time on that day.
            calendar.clear();
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            long millis = calendar.getTimeInMillis();
            // A change listener can refuse the date; then nothing is stored and value keeps its
            // old day.
            if (callChangeListener(millis)) {
                setDate(millis);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // defaultValue is ignored: with nothing persisted, the field's initial value is stored
        // instead.
        setDate(restorePersistedValue ? getPersistedLong(value) : value);
    }

    private void setDate(long millis) {
        value = millis;
        persistLong(millis);
        setSummary(DateFormat.getDateInstance().format(new Date(millis)));
    }
}
