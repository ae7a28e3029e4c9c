/*
 * Receives the broadcast that the scheduled alarm sends and starts OrderFetchService unless the
 * service switcher preference is turned off.
 */
package de.cyrilin.mwssales.Database.Orders.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.cyrilin.mwssales.MWSSalesApplication;

public class OrderFetchStartServiceReceiver extends BroadcastReceiver {

	@Override 
	public void onReceive(Context context, Intent intent) {

        Boolean mystart = true;
        SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
        if(preferences!=null){
            mystart = preferences.getBoolean("preferences_service_switcher", true);
        }else{
            mystart = true;
        }

        // The switch defaults to on when the key is missing or preferences are unavailable; the
        // service itself then decides whether a load runs.
        if (mystart == true){
            Intent service = new Intent(context, OrderFetchService.class);
            context.startService(service);
        }

	}



}
