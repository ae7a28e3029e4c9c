/*
 * Checks three pages opened from the root menu. The settings list writes its values into the
 * application's shared preferences and sets the repeating alarm again. The info page shows the
 * version and six licence texts from res/raw. The help page loads a locale-specific manual PDF
 * inside a document viewer. Every test goes through open, which starts the root activity, clicks
 * the given menu row and returns the active fragment; root is kept so tests can later inspect
 * started activities and the alarm service.
 */
package de.cyrilin.mwssales.Info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Preferences.GlobalPreferenceFragment;

/** J66 (global settings, menu row 5), J67 (info and licences, row 6), J68 (help manual, row 7). */
public class SettingsInfoHelpTest extends JobTestBase {

	/**
	 * Prefix of the manual's address; each test appends the language suffix, EN or DE, and ".pdf".
	 */
	private static final String MANUAL = "http://www.product-docs.example/pdf/MWSSalesManual_";

	private RootActivity root;

	@Test
	public void settingsStoreWhatTheServiceReadsAndTheAlarmFollows() {
		GlobalPreferenceFragment settings = (GlobalPreferenceFragment) open(5);
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		SharedPreferences app = MWSSalesApplication.getSharedInstance().getPreferences();

		// Each click flips a check preference away from its default; reading with true as the
		// fallback means a missing key fails the check as well.
		list.performItemClick(null, 4, 4); // sound
		list.performItemClick(null, 5, 5); // vibration
		assertFalse(app.getBoolean("preferences_service_sound", true));
		assertFalse(app.getBoolean("preferences_service_vibration", true));

		list.performItemClick(null, 2, 2); // interval: a dialog of the choices
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog's first frame: it is on screen
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3); // "30 minutes"
		idle();
		// The interval is stored as a string of minutes, and the alarm repeats every 30 * 60000 =
		// 1,800,000 ms.
		assertEquals("30", app.getString("preferences_service_timer", null));
		assertEquals("30 minutes", ((ListPreference) settings.findPreference("preferences_service_timer")).getSummary().toString());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) root.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(30 * 60000, alarm.getIntervalMs());

		list.performItemClick(null, 1, 1); // service switch off: stored where the alarm's receiver reads it, alarm set anew
		assertFalse(app.getBoolean("preferences_service_switcher", true));
		// A different ScheduledAlarm object shows that the alarm was set again after the switch
		// changed.
		assertNotSame(alarm, alarms.peekNextScheduledAlarm());
	}

	@Test
	public void infoShowsTheVersionAndTheSixLicences() throws Exception {
		Fragment info = open(6);
		assertEquals("MWS Sales Version: 1.19 build: 20", text(info, R.id.app_version));
		String[][] licences = {{"SlidingMenu", "slidingmenu"}, {"ActionBarSherlock", "actionbarsherlock"}, {"AChartEngine", "achartengine"},
				{"PayPal Android SDK", "paypal_sdk"}, {"Android ViewBadger", "android_viewbadger"}, {"VTD-XML", "vtd_xml"}};
		int[][] views = {{R.id.licence1_titel, R.id.licence1}, {R.id.licence2_titel, R.id.licence2}, {R.id.licence3_titel, R.id.licence3},
				{R.id.licence4_titel, R.id.licence4}, {R.id.licence5_titel, R.id.licence5}, {R.id.licence6_titel, R.id.licence6}};
		for (int i = 0; i < 6; i++) {
			assertEquals(licences[i][0], text(info, views[i][0]));
			String file = new String(Files.readAllBytes(Paths.get("res/raw/" + licences[i][1] + ".txt")), "UTF-8");
			// The TextView's text ends in a newline, so a licence file without a trailing newline
			// gets one appended before the comparison.
			assertEquals(file.endsWith("\n") ? file : file + "\n", text(info, views[i][1]));
		}
	}

	@Test
	public void helpShowsTheEnglishManualInTheViewerAndHandsThePdfOn() {
		// The help fragment's root view is a ViewGroup, and its first child is the WebView.
		WebView web = (WebView) ((android.view.ViewGroup) open(7).getView()).getChildAt(0);
		// The PDF is shown through the Google Docs viewer, with the manual's address passed as its
		// url parameter.
		String viewer = "https://docs.google.com/viewer?embedded=true&url=" + MANUAL + "EN.pdf";
		assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
		// The client keeps the viewer address inside the WebView (false) and takes over other
		// addresses (true); a non-PDF address starts no activity, but the PDF itself is handed to
		// an ACTION_VIEW activity.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, viewer));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.product-docs.example/other"));
		assertNull(shadowOf(root).getNextStartedActivity());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MANUAL + "EN.pdf"));
		Intent view = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MANUAL + "EN.pdf", view.getDataString());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void helpShowsTheGermanManualInGermany() {
		WebView web = (WebView) ((android.view.ViewGroup) open(7).getView()).getChildAt(0);
		assertEquals("https://docs.google.com/viewer?embedded=true&url=" + MANUAL + "DE.pdf", shadowOf(web).getLastLoadedUrl());
	}

	private Fragment open(int page) {
		root = startRoot();
		clickMenuRow(root, page);
		return (Fragment) root.getActiveFragment();
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
