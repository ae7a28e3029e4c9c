/*
 * Runs the platform preference machinery inside a support fragment. onCreate builds the
 * PreferenceManager and onCreateView supplies the list. The screen is bound to the list in
 * onActivityCreated, or right after addPreferencesFromResource changes it, and each time only once
 * both the screen and the list exist. Stop and destroy are passed on to the manager so it can end
 * its own lifecycle. Every reflective call turns a failure into IllegalStateException, so a
 * platform without these members makes the fragment fail instead of showing an empty screen.
 */
package de.cyrilin.mwssales.Common.PreferenceFragmentHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A preference screen from XML as a Sherlock (support) fragment: the preferences are shown in a
 * ListView (android.R.id.list) and stored in the default SharedPreferences. The platform's
 * PreferenceManager does the work; its members for this are not public API and are reached by
 * reflection.
 */
public class PreferenceFragment extends SherlockFragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			// The constructor needs the activity, so addPreferencesFromResource and findPreference
			// must not be called before onCreate; until then preferenceManager is null.
			preferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindPreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
		invoke(PreferenceManager.class, preferenceManager, "dispatchActivityStop", new Class<?>[0]);
	}

	@Override
	public void onDestroyView() {
		// With the list cleared, a later addPreferencesFromResource skips binding until
		// onCreateView makes a new list.
		list = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		invoke(PreferenceManager.class, preferenceManager, "dispatchActivityDestroy", new Class<?>[0]);
	}

	public void addPreferencesFromResource(int preferencesResId) {
		// Inflates into the current screen as root, so a second call adds its preferences to the
		// ones already there.
		PreferenceScreen screen = (PreferenceScreen) invoke(PreferenceManager.class, preferenceManager, "inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
				getActivity(), preferencesResId, getPreferenceScreen());
		// setPreferences reports whether the screen changed; only then is it bound again, and
		// bindPreferences still does nothing before onCreateView has made the list.
		if ((Boolean) invoke(PreferenceManager.class, preferenceManager, "setPreferences", new Class<?>[] { PreferenceScreen.class }, screen)) {
			bindPreferences();
		}
	}

	public Preference findPreference(CharSequence key) {
		return preferenceManager.findPreference(key);
	}

	private PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) invoke(PreferenceManager.class, preferenceManager, "getPreferenceScreen", new Class<?>[0]);
	}

	private void bindPreferences() {
		PreferenceScreen screen = getPreferenceScreen();
		if (screen != null && list != null) {
			invoke(PreferenceScreen.class, screen, "bind", new Class<?>[] { ListView.class }, list);
		}
	}

	/**
	 * Looks the method up on owner itself, not its superclasses, and wraps a failed lookup or
	 * call, including an exception thrown by the method, in IllegalStateException.
	 */
	private static Object invoke(Class<?> owner, Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method m = owner.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
