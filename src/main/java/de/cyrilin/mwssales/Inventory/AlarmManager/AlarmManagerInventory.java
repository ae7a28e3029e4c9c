package de.cyrilin.mwssales.Inventory.AlarmManager;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Process-wide singleton that schedules inventory report timers and keeps their state in the
 * shared preferences. Type 0 means one time and type 1 means daily repeat.
 */
public class AlarmManagerInventory {
    private static AlarmManagerInventory instance = null;
    private AlarmManagerInventoryBroadcastReceiver alarm;
    private Context context;
    private Calendar selectionCalendar;
    private TextView infoField;
    private int selection;


    /** Creates the instance with the applicationcontext
     *
     * @param context
     */
    public static synchronized void initializeInstance(Context context) {
        // Only the first call sets the context; later calls are ignored, so pass the application
        // context to avoid holding an Activity.
        if (instance == null) {
            instance = new AlarmManagerInventory();

            instance.context = context;
            instance.alarm = new AlarmManagerInventoryBroadcastReceiver();
        }
    }

    /** Returns the current instance
     *
     * @return
     */
    public static synchronized AlarmManagerInventory getInstance() {
        // Getting the instance
        if (instance == null) {
            throw new IllegalStateException(AlarmManagerInventory.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }


    /** Turn on periodical timer to get reports for the inventory. The job are all days on the specific time.
     * @param Calendar cal
     */
    public void startRepeatingTimer(Calendar cal) {
        // The preference flag is written even when no alarm object exists, so the stored status
        // can claim a timer that was never scheduled.
        if (alarm != null) {
            alarm.SetAlarm(context, cal);
        }

        writeRepeatPreferences(true);
    }


    /**
     * Turn off periodical timer for the inventory report request timer. Current set Alarm will be canceled.
     */
    public void cancelRepeatingTimer() {
        if (alarm != null) {
            alarm.CancelAlarm(context);
        }

        writeRepeatPreferences(false);
    }


    /**
     * Turn off one timer for the inventory report request timer. Current set Alarm will be canceled.
     */
    public void cancelOnetimeTimer() {
        if (alarm != null) {
            alarm.cancelOnetimeTimer(context);
        }

        writeOneTimePreferences(false);
    }


    /** Turn on one timer to get reports for the inventory.
     * @param Calendar cal
     */
    public void onetimeTimer(Calendar cal) {
        if (alarm != null) {
            alarm.setOnetimeTimer(context, cal);
        }

        writeOneTimePreferences(true);
    }


    /**  Creates Dialog to show info about inventory and Setup timer
     * @param Context mycontext
     */
    public void openInfoDialog(final Context mycontext) {
        // getOnOffText reads the field selection, so it is set before each status text; the last
        // value left behind is 0.
        final Dialog dialog = new Dialog(mycontext);

        dialog.setContentView(R.layout.inventory_automatic_info);
        dialog.setTitle(mycontext.getString(R.string.dialog_timer_inventory_update));

        TextView automaticField = (TextView) dialog.findViewById(R.id.infoOnOffRepeat);
        if (automaticField != null) {
            this.selection = 1;

            // -1 means no active time was stored; new Date(-1) then shows a moment just before the
            // epoch.
            long time = getActiveTimePrefs(1);
            automaticField.setText("Status: " + getOnOffText() + " / " + mycontext.getString(R.string.text_date) + ": " + TimeTools.dateAndTimeFormat(new Date(time)));
        }

        TextView oneTimeField = (TextView) dialog.findViewById(R.id.infoOnOffOneTime);
        if (oneTimeField != null) {
            this.selection = 0;

            long time = getActiveTimePrefs(0);
            oneTimeField.setText("Status: " + getOnOffText() + " / " + mycontext.getString(R.string.text_date) + ": " + TimeTools.dateAndTimeFormat(new Date(time)));
        }

        final Button okayButton = (Button) dialog.findViewById(R.id.okay);
        if (okayButton != null) {
            okayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**  Creates Dialog to setup timer
     * @param Context mycontext
     * @param selectionType                             0: one time, 1: repeat !!
     */
    public void openSetupDialog(final Context mycontext, final int selectionType) {
        final Dialog dialog = new Dialog(mycontext);
        // Stored in the shared field so updateTimeDate and getOnOffText use this dialog's type.
        selection = selectionType;

        // PickerDialog
        dialog.setContentView(R.layout.alarm_setup_layout);

        // get time from prefs/ active timer or current time
        setCalendar(selectionType);

        // setup datepicker
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.pickerdate);
        datePicker.init(selectionCalendar.get(Calendar.YEAR), selectionCalendar.get(Calendar.MONTH), selectionCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker periodDatePicker, int newCurrentYear, int newCurrentMonth, int newCurrentDay) {
                selectionCalendar.set(Calendar.YEAR, newCurrentYear);
                selectionCalendar.set(Calendar.MONTH, newCurrentMonth);
                selectionCalendar.set(Calendar.DAY_OF_MONTH, newCurrentDay);

                updateTimeDate();
            }
        });


        // setup timepicker
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.pickertime);
        // Setting these values can fire the time listener once it is attached; it is attached only
        // after this, so the stored time is not rewritten here.
        timePicker.setCurrentMinute(selectionCalendar.get(Calendar.MINUTE));
        timePicker.setCurrentHour(selectionCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int newHourOfDay, int newMinute) {
                // Only changed fields are written, so the date parts chosen in the date picker
                // stay untouched.
                if (selectionCalendar.get(Calendar.HOUR_OF_DAY) != newHourOfDay) {
                    selectionCalendar.set(Calendar.HOUR_OF_DAY, newHourOfDay);
                }

                if (selectionCalendar.get(Calendar.MINUTE) != newMinute) {
                    selectionCalendar.set(Calendar.MINUTE, newMinute);
                }

                updateTimeDate();
            }
        });

        this.infoField = (TextView) dialog.findViewById(R.id.info);
        final CheckBox check24Hours = (CheckBox) dialog.findViewById(R.id.hour_24);
        check24Hours.setChecked(load24HourFormat());
        timePicker.setIs24HourView(load24HourFormat());
        check24Hours.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write24HourFormat(check24Hours.isChecked());
                timePicker.setIs24HourView(check24Hours.isChecked());
            }
        });

        Button defaultField = (Button) dialog.findViewById(R.id.btn_default);
        defaultField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Updating the pickers fires their listeners, which copy the current time into
                // selectionCalendar and save it.
                datePicker.updateDate(year, month, day);

                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            }
        });


        final TextView infoOnOffField = (TextView) dialog.findViewById(R.id.infoOnOff);

        // the repeating timer only needs a time, the one time timer also a date
        if(selectionType == 1) {
            infoOnOffField.setText(mycontext.getString(R.string.text_repeat) + ": " + getOnOffText());
            dialog.setTitle(mycontext.getString(R.string.dialog_timer_inventory_update));
            datePicker.setVisibility(View.GONE);
        }
        else {
            infoOnOffField.setText(mycontext.getString(R.string.text_one_time) + ": " + getOnOffText());
            dialog.setTitle(mycontext.getString(R.string.dialog_timer_inventory_update));
            datePicker.setVisibility(View.VISIBLE);
        }

        // setup buttons
        final Button setAlarmButton = (Button) dialog.findViewById(R.id.setalarm);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                // check if date is in the future
                if (selectionCalendar.compareTo(cal) <= 0 && selectionType != 1) {
                    Toast.makeText(mycontext, "Invalid Date/Time", Toast.LENGTH_LONG).show();
                } else {
                    if(selectionType == 0) {
                        onetimeTimer(selectionCalendar);
                    }
                    else
                    {
                        startRepeatingTimer(selectionCalendar);
                    }

                    Date myDate = selectionCalendar.getTime();
                    // Records the active time for the type set in this dialog, which the info
                    // dialog later shows.
                    AlarmManagerInventory.this.writeActiveTimePreferences(myDate.getTime(), selection);
                    Toast.makeText(mycontext, mycontext.getString(R.string.text_inventory_update_timer_sets), Toast.LENGTH_LONG).show();
                }

                // Dismiss the dialog when done
                dialog.dismiss();
            }
        });

        final Button cancelAlarmButton = (Button) dialog.findViewById(R.id.cancel);
        cancelAlarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismiss the dialog when done
                dialog.dismiss();
            }
        });

        // Shows the starting time and also writes it to the saved time preference before any user
        // change.
        updateTimeDate();
        dialog.show();
    }


    /**
     * Fallback order for the start time: the active timer time, then the last saved picker time,
     * then the current time.
     */
    private void setCalendar(int selectionType) {
        selectionCalendar = Calendar.getInstance();

        long time = -1;

        // one time timer
        if (selectionType == 0) {
            time = getActiveTimePrefs(selectionType);
        }

        // repeat time
        if (selectionType == 1) {
            time = getActiveTimePrefs(selectionType);
        }

        // active timer is not set
        // get saved time
        if (time == -1) {
            time = getTimePrefs(selectionType);
        }

        // timer not set
        // use current time
        if (time != -1) {
            selectionCalendar.setTimeInMillis(time);
        }
    }


    /**  Returns on/off text
     * @return String
     */
    private String getOnOffText() {
        Boolean state = false;
        String result = MWSSalesApplication.getSharedInstance().getApplicationContext().getString(R.string.text_off);

        if (this.selection == 1) {
            state = getRepeatPreferences();

            if (state) {
                result = MWSSalesApplication.getSharedInstance().getApplicationContext().getString(R.string.text_on);
            }
        } else {
            state = getOneTimePreferences();

            if (state) {
                result = MWSSalesApplication.getSharedInstance().getApplicationContext().getString(R.string.text_on);
            }
        }

        return result;
    }


    /**  Updates the infofield (date/time)
     */
    private void updateTimeDate() {
        Date myDate = selectionCalendar.getTime();

        if (this.selection == 0) {
            if(infoField != null) {
                infoField.setText(TimeTools.dateAndTimeFormat(myDate));
            }
        } else {
            if(infoField != null) {
                infoField.setText(TimeTools.timeFormat(myDate));
            }
        }

        // Every change to the picker is saved, even when the dialog is cancelled; the saved value
        // prefills the next dialog.
        writeTimePreferences(myDate.getTime(), selection);
    }


    /**  Returns time preferences
     * @param type   - 0: one time, 1: repeat update
     * @return long
     */
    public long getTimePrefs(int type) {
        // get Preferences
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        // Keys are suffixed with the type, e.g. "inventory_time_update_0" for the one-time timer;
        // -1 means unset.
        return prefs.getLong("inventory_time_update_" + String.valueOf(type), -1);
    }

    /**  Save time preferences
     * @param long Timer
     * @param type   - 0: one time, 1: repeat update
     */
    public void writeTimePreferences(long Timer, int type) {
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("inventory_time_update_" + String.valueOf(type), Timer);
        editor.commit();
    }


    /**  Returns active time preferences
     * @param int type   - 0: one time, 1: repeat update
     * @return long
     */
    public long getActiveTimePrefs(int type) {
        // get Preferences
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        // Separate from the saved picker time: this holds the time of the timer that was actually
        // set.
        return prefs.getLong("active_inventory_time_update_" + String.valueOf(type), -1);
    }

    /**  Save time preferences
     * @param long Timer
     * @param int type   - 0: one time, 1: repeat update
     */
    public void writeActiveTimePreferences(long Timer, int type) {
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("active_inventory_time_update_" + String.valueOf(type), Timer);
        editor.commit();
    }


    /**  Returns the repeat inventory status
     * @return Boolean
     */
    public Boolean getRepeatPreferences() {
        // get Preferences
        return MWSSalesApplication.getSharedInstance().getPreferences().getBoolean("inventory_time_repeat", false);
    }


    /**  Save the inventory status
     * @param Boolean toggle
     */
    public void writeRepeatPreferences(Boolean toggle) {
        // get Preferences
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("inventory_time_repeat", toggle);
        editor.commit();
    }


    /**  Returns the one time timer status
     * @return Boolean
     */
    public Boolean getOneTimePreferences() {
        // get Preferences
        return MWSSalesApplication.getSharedInstance().getPreferences().getBoolean("inventory_onetime", false);
    }


    /**  Save the one time timer status
     * @param boolean toggle
     */
    public void writeOneTimePreferences(Boolean toggle) {
        // get Preferences
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("inventory_onetime", toggle);
        editor.commit();
    }


    /**  Returns checkbox status
     * @return boolean
     */
    public Boolean load24HourFormat() {
        // get Preferences
        return MWSSalesApplication.getSharedInstance().getPreferences().getBoolean("check24Hours_checkbox", false);
    }

    /**  Save checkbox
     * @param Boolean toggle
     */
    public void write24HourFormat(Boolean toggle) {
        // get Preferences
        SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("check24Hours_checkbox", toggle);
        editor.commit();
    }
}
