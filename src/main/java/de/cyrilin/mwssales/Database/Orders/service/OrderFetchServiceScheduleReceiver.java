/*
 * Schedules the repeating alarm that fires OrderFetchStartServiceReceiver, first about 30 seconds
 * from now, at an interval taken from the service timer preference.
 */
package de.cyrilin.mwssales.Database.Orders.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.util.Calendar;

/**
 * Öffnet die Methode zum starten des PendingIntents.
 */
public class OrderFetchServiceScheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		setAlarmManager(context);
	}

	public static synchronized void setAlarmManager(Context context){
		AlarmManager service = null;

		try{
			service = (AlarmManager) MWSSalesApplication.getSharedInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		}catch(Exception e){
			Log.d("OrderFetchService", e.getMessage());
		}

		if(service!=null){
			Intent alarmIntent = new Intent(context, OrderFetchStartServiceReceiver.class);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
			// receiver, so rescheduling replaces the alarm instead of adding another.
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 30);
			// An inexact repeating alarm lets the system batch wake-ups, and RTC_WAKEUP wakes the
			// device at the wall-clock time.
			service.setInexactRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),getRepeatTime(), pending);
		}
	}

	private static long getRepeatTime(){
		long timerInterval = 10;

		SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
		if(preferences!=null){
			// The value is a string of minutes: "10" gives 600000 ms. A non-numeric value makes
			// Long.valueOf throw NumberFormatException, which setAlarmManager does not catch.
			String temp = preferences.getString("preferences_service_timer", "10");
			timerInterval = Long.valueOf(temp);
		}

		return 60000 * timerInterval;
	}
}
