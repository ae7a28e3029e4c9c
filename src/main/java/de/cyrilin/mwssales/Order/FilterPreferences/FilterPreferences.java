/*
 * Builds the order-filter settings screen and wires its listeners. It first seeds default filter
 * values into the default shared preferences, then inflates the preference XML. The
 * start/stop-date checkbox disables the time-interval list while checked, both when it changes and
 * from the stored flag when the screen is created. The two search fields validate their input. If
 * the hosting activity is a RootActivity whose active fragment is an OrderFragment, they pass the
 * value to that fragment's order list and call toggle on the activity. A listener that returns
 * false rejects the change, so the new value is not stored.
 */
package de.cyrilin.mwssales.Order.FilterPreferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import de.cyrilin.mwssales.Common.PreferenceFragmentHelper.PreferenceFragment;
import de.cyrilin.mwssales.Common.Validation.AmazonIDKeyListener;
import de.cyrilin.mwssales.Common.Validation.AmazonIDTextWatcher;
import de.cyrilin.mwssales.Common.Validation.StringValidationHelper;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderFragment;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.HashSet;
import java.util.Set;

public class FilterPreferences extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Einstellungen, die beim ersten Mal
        // gesetzt werden müssen.
        initialSettings();

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_filter);

        // Custom Time
        final ListPreference timeInterval = (ListPreference) findPreference("title_time_intervall");
        // Both keys must exist in preferences_filter. findPreference returns null for a missing
        // key, and the listener call below would then throw a NullPointerException.
        CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("preferences_start_stop_date_switcher");
        checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    // newValue is the proposed checked state. Checked disables the interval list
                    // and unchecked enables it again.
                    if (Boolean.valueOf(newValue.toString()) == true) {
                        timeInterval.setEnabled(false);
                    } else {
                        timeInterval.setEnabled(true);
                    }
                }
                // Returning true lets the checkbox store its new state in every case.
                return true;
            }
        });

        // The listener only fires on changes, so the stored flag is read once here to give the
        // list the matching enabled state when the screen opens. The default false leaves the list
        // enabled when the key was never written.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
        if (prefs != null) {
            Boolean customTimeFlag = prefs.getBoolean("preferences_start_stop_date_switcher", false);
            if (customTimeFlag == true) {
                timeInterval.setEnabled(false);
            }
        }

        // Search AmazonID
        final EditTextPreference amazonIDSearch = (EditTextPreference) findPreference("preferences_search_amazon_id");

        // Set Keylistener
        amazonIDSearch.getEditText().setKeyListener(AmazonIDKeyListener.getInstance());

        // Add the TextWatcher
        amazonIDSearch.getEditText().addTextChangedListener(AmazonIDTextWatcher.getInstance());

        // If the user has changed the preference, this method will be invoked.
        amazonIDSearch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Only input exactly 19 characters long is accepted. Any other length returns
                    // false, so the previously stored value stays.
                    if (newValue.toString().length() == 19) {
                        FragmentActivity activity = getActivity();
                        // The search is forwarded only when the active fragment is an
                        // OrderFragment. Otherwise the value is still accepted and stored, but
                        // nothing is loaded.
                        if(activity instanceof  RootActivity && ((RootActivity) activity).getActiveFragment() != null && ((RootActivity) activity).getActiveFragment() instanceof  OrderFragment ) {
                            OrderFragment frag = (OrderFragment)((RootActivity) activity).getActiveFragment();
                            frag.forceOrderList().loadAmazonID(newValue.toString());
                            ((RootActivity) activity).toggle();
                        }
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                catch (Exception ex) {
                    // Any exception in the block, including one thrown while loading the order
                    // list, rejects the value.
                    return false;
                }
            }
        });

        // Search EMail
        final EditTextPreference amazonEMailSearch = (EditTextPreference) findPreference("preferences_search_customer_email");

        // If the user has changed the preference, this method will be invoked.
        amazonEMailSearch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Validate EMail
                    if (StringValidationHelper.checkEmail(newValue.toString())) {
                        FragmentActivity activity = getActivity();
                        if(activity instanceof  RootActivity && ((RootActivity) activity).getActiveFragment() != null && ((RootActivity) activity).getActiveFragment() instanceof  OrderFragment ) {
                            OrderFragment frag = (OrderFragment)((RootActivity) activity).getActiveFragment();
                            frag.forceOrderList().loadEMail(newValue.toString());
                            ((RootActivity) activity).toggle();
                        }
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                catch (Exception ex) {
                    return false;
                }
            }
        });
    }

    /**
     * Writes a default only for a key that is missing, or for a set that is empty, so values the
     * user already chose survive. It runs before the XML is inflated, so the preferences find
     * these stored values when they load.
     */
    private void initialSettings() {
        // Achtung wichtig! Bei der Grundeinstellung alle Status setzen!
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
        SharedPreferences.Editor editor = sharedPref.edit();

        // Ist 'pending', 'unshipped' und 'shipped' gesetzt?
        Set<String> order_status = sharedPref.getStringSet("amazon_order_status", null);
        // An empty set counts as unset. If the user deselects every status, the three defaults are
        // written back the next time the screen opens.
        if (order_status == null || order_status.size() == 0) {
            order_status = new HashSet<String>();
            order_status.add(getString(R.string.amazon_key_pending));
            order_status.add(getString(R.string.amazon_key_unshipped));
            order_status.add(getString(R.string.amazon_key_shipped));

            editor.putStringSet("amazon_order_status", order_status);
            // One editor is shared by all three blocks, and each block commits synchronously. A
            // later commit also writes any puts made before it.
            editor.commit();
        }

        // Sind 'MFN' und 'AFN' gesetzt?
        Set<String> channel_status = sharedPref.getStringSet("amazon_title_fulfillment_channel", null);
        if (channel_status == null || channel_status.size() == 0) {
            channel_status = new HashSet<String>();
            channel_status.add("MFN");
            channel_status.add("AFN");

            editor.putStringSet("amazon_title_fulfillment_channel", channel_status);
            editor.commit();
        }

        // Grundzeitintervall = 2
        String time = sharedPref.getString("title_time_intervall", null);
        // Only a missing key gets "2". Unlike the sets above, an empty string is kept as it is.
        if(time == null) {
            editor.putString("title_time_intervall", "2");
            editor.commit();
        }
    }
}
