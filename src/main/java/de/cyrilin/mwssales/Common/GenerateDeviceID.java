package de.cyrilin.mwssales.Common;

import android.content.SharedPreferences;
import android.provider.Settings;

import de.cyrilin.mwssales.MWSSalesApplication;

public class GenerateDeviceID {

	private static final String PREF_DEVICE_ID = "device_id";

	/**
	 * The ANDROID_ID of the device, or else a UUID made once and kept in the app preferences.
	 */
	public static synchronized String getUniqueDeviceID() {
		MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = app.getPreferences();
		id = prefs.getString(PREF_DEVICE_ID, null);
		if (id == null) {
			id = Random.UUID();
			prefs.edit().putString(PREF_DEVICE_ID, id).commit();
		}
		return id;
	}
}
