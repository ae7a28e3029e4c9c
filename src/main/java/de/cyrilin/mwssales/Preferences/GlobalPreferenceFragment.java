/*
 * Shows the global settings screen from the preferences_global XML and mirrors each change into
 * the application-wide SharedPreferences from MWSSalesApplication. onCreate attaches four change
 * listeners. The service switch and the interval list also reschedule the order-fetch alarm
 * through OrderFetchServiceScheduleReceiver after committing. The sound and vibration boxes only
 * store their value. Every listener returns true, so the preference widget also keeps the new
 * value itself, and the options menu is emptied so the screen shows no actions.
 */
package de.cyrilin.mwssales.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import de.cyrilin.mwssales.Common.PreferenceFragmentHelper.PreferenceFragment;
import de.cyrilin.mwssales.Database.Orders.service.OrderFetchServiceScheduleReceiver;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

public class GlobalPreferenceFragment extends PreferenceFragment implements RootActivity.Callbacks {

	/**
	 * Keys in the app-wide preference store. The switch and timer keys also name widgets in the
	 * XML, while the sound and vibration values are read from widgets with their own keys and
	 * written under these.
	 */
	public static final String BACKGROUND_SERVICE_ON_OFF_SWITCHER_PREF = "preferences_service_switcher";
	public static final String BACKGROUND_SERVICE_SOUND_PREF = "preferences_service_sound";
	public static final String BACKGROUND_SERVICE_VIBRATION_PREF = "preferences_service_vibration";
	public static final String BACKGROUND_SERVICE_TIMER_PREF = "preferences_service_timer";

	public static GlobalPreferenceFragment newInstance() {
		GlobalPreferenceFragment fragment = new GlobalPreferenceFragment();
		return fragment;
	}

	@Override
	public void onBackPressedCallback() {
	}

	@Override
	public void cleanFragment() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing after super removes any items already placed in the menu, leaving this screen
		// without actions.
		menu.clear();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().setTitle(getString(R.string.title_section5));
		setHasOptionsMenu(true);
		// The XML must be loaded before the findPreference calls below, which cast without a null
		// check, so each key must exist in it with the matching widget type.
		addPreferencesFromResource(R.xml.preferences_global);

		CheckBoxPreference backgroundOnOfSwitcher = (CheckBoxPreference) findPreference(BACKGROUND_SERVICE_ON_OFF_SWITCHER_PREF);
		backgroundOnOfSwitcher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences mySharedPreferences = MWSSalesApplication.getSharedInstance().getPreferences();		    	
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean(BACKGROUND_SERVICE_ON_OFF_SWITCHER_PREF, (Boolean) newValue);
				// commit writes synchronously, so the new switch state is stored before the alarm
				// is reset on the next line.
				editor.commit();
				OrderFetchServiceScheduleReceiver.setAlarmManager(getActivity());
				return true;
			}
		});

		// The widget key differs from the key written below; the value is copied across on each
		// change.
		CheckBoxPreference backgroundOnOfSound = (CheckBoxPreference) findPreference("preferences_notify_sound");
		backgroundOnOfSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences mySharedPreferences = MWSSalesApplication.getSharedInstance().getPreferences();		    	
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean(BACKGROUND_SERVICE_SOUND_PREF, (Boolean) newValue);
				editor.commit();
				return true;
			}
		});

		CheckBoxPreference backgroundOnOfVibration = (CheckBoxPreference) findPreference("preferences_notify_vibration");
		backgroundOnOfVibration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences mySharedPreferences = MWSSalesApplication.getSharedInstance().getPreferences();		    	
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean(BACKGROUND_SERVICE_VIBRATION_PREF, (Boolean) newValue);
				editor.commit();
				return true;
			}
		});

		final ListPreference backgroundTimeSelection = (ListPreference) findPreference(BACKGROUND_SERVICE_TIMER_PREF);
		// The summary is built from the stored value plus the unit string; for example, a value of
		// 30 shows as "30 " followed by that string.
		backgroundTimeSelection.setSummary(backgroundTimeSelection.getValue() + " " + MWSSalesApplication.getSharedInstance().getString(R.string.pref_background_manager_time_interval_minutes));
		backgroundTimeSelection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences mySharedPreferences = MWSSalesApplication.getSharedInstance().getPreferences();		    	
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(BACKGROUND_SERVICE_TIMER_PREF, (String) newValue);
				editor.commit();

				OrderFetchServiceScheduleReceiver.setAlarmManager(getActivity());
				// newValue is used rather than getValue() because the widget has not yet stored
				// the new choice while this listener runs.
				backgroundTimeSelection.setSummary(newValue + " " + MWSSalesApplication.getSharedInstance().getString(R.string.pref_background_manager_time_interval_minutes));
				return true;
			}
		});
	}

}
