package de.cyrilin.mwssales.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes objects to a started activity. Entries stay after a get, so an activity created again
 * (rotation, restart) still finds them.
 */
public class IntentHelper {

	private static final Map<String, Object> objects = new HashMap<String, Object>();

	public static synchronized void addObjectForKey(Object object, String key) {
		objects.put(key, object);
	}

	public static synchronized Object getObjectForKey(String key) {
		return objects.get(key);
	}
}
