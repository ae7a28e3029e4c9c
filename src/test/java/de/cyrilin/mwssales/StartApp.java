/*
 * Starts the backend through standin.StandInServer, then builds LoginActivity with Robolectric's
 * full setup cycle. It prints every visible non-empty text in the window and renders the window's
 * decor view into target/start-screen.png. The server is started first, before the activity is set
 * up.
 */
package de.cyrilin.mwssales;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyrilin.mwssales.Session.LoginActivity;

/** The start (README): the stand-ins, then the launcher activity; prints the visible texts and writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

	@Test
	public void start() throws Exception {
		standin.StandInServer.start();
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Runs the tasks that setup posted to the main looper, so the collected texts and the
		// drawing show their effects rather than the screen before they ran.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Visible screen of " + activity.getClass().getSimpleName() + ":\n" + texts);
		// The bitmap takes the decor view's laid-out size. createBitmap throws on a zero width or
		// height, so this needs setup to have laid the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start-screen.png");
	}

	/**
	 * Walks the tree depth first and appends one indented line per TextView with text. A view that
	 * is not VISIBLE returns before its children are walked, so its whole subtree is skipped.
	 */
	static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
