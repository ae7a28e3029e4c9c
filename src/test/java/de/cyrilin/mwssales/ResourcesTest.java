/*
 * Checks that every app layout inflates and holds the views the main sources look up and cast. The
 * test first inflates each layout that has a file under res/layout and records, per layout, each
 * app id's first view plus the root under the key "". It then reads every .java file under
 * src/main/java and matches four patterns against its text. An id never found in any layout, and a
 * cast type the recorded view is not an instance of, each add one line to a fault list. That list
 * is asserted empty at the end, so one run reports every mismatch at once.
 */
package de.cyrilin.mwssales;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The resources as the code uses them: every layout with the views it looks up, and the sound named by number. */
public class ResourcesTest extends JobTestBase {

	/**
	 * Matches a cast applied to a findViewById result, with group 1 the cast type and group 2 the
	 * id name; for "((EditText) dialog.findViewById(R.id.email))" these are EditText and email.
	 * The lookbehind rejects an opening parenthesis right after a word character or ')', so a call
	 * such as "f(x)" is not read as a cast, and the receiver chain between cast and call may hold
	 * only word characters, dots and parentheses, no spaces.
	 */
	private static final Pattern CAST = Pattern.compile("(?<![\\w)])\\(\\s*([A-Z]\\w*)\\s*\\)\\s*[\\w.()]*findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
	/**
	 * The same cast shape applied to an inflate call, with group 2 the layout name; it checks the
	 * type of a layout's root view.
	 */
	private static final Pattern ROOT_CAST = Pattern.compile("(?<![\\w)])\\(\\s*([A-Z]\\w*)\\s*\\)\\s*[\\w.()]*inflate\\(\\s*R\\.layout\\.(\\w+)");
	/**
	 * Every id looked up, with or without a cast; used only to check that some layout offers that
	 * id at all.
	 */
	private static final Pattern FIND = Pattern.compile("findViewById\\(\\s*R\\.id\\.(\\w+)");
	/**
	 * Each layout a source file names; these count as that file's own layouts when its casts are
	 * checked.
	 */
	private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");

	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeFindsAndCasts() throws Exception {
		RootActivity root = startRoot();
		LayoutInflater inflater = root.getLayoutInflater();
		Resources res = root.getResources();
		// Layout name to (id entry name to view); the extra key "" holds the root, which cannot
		// clash with a real id name.
		Map<String, Map<String, View>> idsByLayout = new HashMap<>();
		for (Field f : R.layout.class.getFields()) {
			// The path is relative, so this relies on the test running from the module directory;
			// R fields without a file there are skipped.
			if (!Files.exists(Paths.get("res/layout/" + f.getName() + ".xml"))) continue; // the library's own layouts
			// A real parent lets the root's layout attributes apply, and attaching makes the
			// inflated root its child 0.
			FrameLayout parent = new FrameLayout(root);
			inflater.inflate(f.getInt(null), parent, true);
			Map<String, View> ids = new HashMap<>();
			collect(parent, res, ids);
			ids.put("", parent.getChildAt(0));
			idsByLayout.put(f.getName(), ids);
		}

		List<String> faults = new ArrayList<>();
		Set<String> everyId = new HashSet<>();
		// The union of ids across layouts, "" included, so an id counts as found if any layout has
		// it.
		idsByLayout.values().forEach(m -> everyId.addAll(m.keySet()));
		List<Path> sources;
		// Files.walk holds open directories, so the stream is closed by try-with-resources.
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			sources = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path p : sources) {
			String code = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			Set<String> layouts = new HashSet<>();
			for (Matcher m = LAYOUT.matcher(code); m.find();) layouts.add(m.group(1));
			for (Matcher m = FIND.matcher(code); m.find();)
				if (!everyId.contains(m.group(1))) faults.add(p.getFileName() + ": no layout has " + m.group(1));
			for (Matcher m = ROOT_CAST.matcher(code); m.find();)
				check(p, m.group(2), "", type(m.group(1)), idsByLayout.get(m.group(2)).get(""), faults);
			for (Matcher m = CAST.matcher(code); m.find();) {
				Class<?> type = type(m.group(1));
				boolean inOwn = false;
				// a view of one of this file's own layouts must have the type; else (an activity's or dialog's
				// view from a layout loaded elsewhere) some layout must offer the id with that type
				for (String l : layouts)
					if (idsByLayout.containsKey(l) && idsByLayout.get(l).containsKey(m.group(2))) {
						inOwn = true;
						check(p, l, m.group(2), type, idsByLayout.get(l).get(m.group(2)), faults);
					}
				// isInstance(null) is false, so layouts without the id never satisfy this; one
				// layout with the id as that type suffices.
				if (!inOwn && idsByLayout.values().stream().noneMatch(ids -> type.isInstance(ids.get(m.group(2)))))
					faults.add(p.getFileName() + ": no layout has " + m.group(2) + " as " + type.getSimpleName());
			}
		}
		// Comparing against an empty list puts every fault into the failure message instead of
		// stopping at the first.
		assertEquals(new ArrayList<String>(), faults);
	}

	/**
	 * Walks the tree depth first; putIfAbsent keeps the first view in that order when an id
	 * repeats, e.g. in two included copies of a layout.
	 */
	private static void collect(View v, Resources res, Map<String, View> ids) {
		// Only ids whose top byte is 0x7f, the app package's resource ids, are kept; framework ids
		// and views without an id (id not above 0) are skipped.
		if (v.getId() > 0 && v.getId() >>> 24 == 0x7f) ids.putIfAbsent(res.getResourceEntryName(v.getId()), v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), res, ids);
	}

	private static void check(Path p, String layout, String id, Class<?> type, View view, List<String> faults) {
		if (!type.isInstance(view))
			faults.add(p.getFileName() + ": " + layout + (id.isEmpty() ? " root" : "/" + id) + " is " + view.getClass().getSimpleName() + ", not " + type.getSimpleName());
	}

	/**
	 * Tries the widget, view and webkit packages in that order and returns the first class found,
	 * without running its static initialisers; a name in none of them throws, which fails the
	 * test.
	 */
	private static Class<?> type(String name) throws ClassNotFoundException {
		for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."})
			try {
				return Class.forName(pkg + name, false, View.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// next package
			}
		throw new ClassNotFoundException(name);
	}
}
