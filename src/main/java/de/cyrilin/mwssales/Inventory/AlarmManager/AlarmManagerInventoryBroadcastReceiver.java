/*
 * Schedules and receives the inventory report alarms. The repeating alarm and the one-time alarm
 * use separate PendingIntents, told apart by request codes 601 and 602. Only the one-time intent
 * carries the ONE_TIME extra. When an alarm fires, onReceive clears the one-time state through the
 * app's AlarmManagerInventory if the extra is set, then starts InventoryReportStarterAsync.
 */
package de.cyrilin.mwssales.Inventory.AlarmManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import de.cyrilin.mwssales.MWSSalesApplication;

import java.util.Calendar;

public class AlarmManagerInventoryBroadcastReceiver extends BroadcastReceiver {
    /**
     * The key of the Boolean extra that marks a one-time alarm, whatever its string says.
     */
    public static final String ONE_TIME = "ONE_REPEAT";
    public static final int REQUEST_CODE_REPEAT = 601;
    public static final int REQUEST_CODE_ONE_TIME = 602;


    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the receiver works. It is released as
        // soon as execute has queued the task.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MWSSales_INVENTORY");
        wl.acquire();

        // check for one time
        Bundle extras = intent.getExtras();

        // A one-time alarm cancels itself and stores its off state, so the setup dialog no longer
        // shows it as on.
        if (extras != null && extras.getBoolean(ONE_TIME, Boolean.FALSE)) {
            AlarmManagerInventory alarm = MWSSalesApplication.getSharedInstance().getAlarmManagerInventory();
            alarm.cancelOnetimeTimer();
        }

        InventoryReportStarterAsync starter = new InventoryReportStarterAsync(context);
        starter.execute();

        wl.release();
    }

    public void SetAlarm(Context context, Calendar time)  {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerInventoryBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_REPEAT,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first alarm fires at the chosen time and then every day after. For example, 08:30
        // fires daily at 08:30, and RTC_WAKEUP wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

    }


    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmManagerInventoryBroadcastReceiver.class);
        // Intent matching ignores extras, so this intent with code 601 finds the PendingIntent
        // made in SetAlarm, and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_REPEAT, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }



    public void setOnetimeTimer(Context context, Calendar time){
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerInventoryBroadcastReceiver.class);
        intent.putExtra(ONE_TIME, Boolean.TRUE);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_ONE_TIME, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Setting again with the same request code updates the existing PendingIntent, so the new
        // one-shot alarm replaces any earlier one.
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
    }


    public void cancelOnetimeTimer(Context context) {
        Intent intent = new Intent(context, AlarmManagerInventoryBroadcastReceiver.class);
        // Same matching as CancelAlarm, but with code 602, so only the one-time alarm is removed.
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_ONE_TIME, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
