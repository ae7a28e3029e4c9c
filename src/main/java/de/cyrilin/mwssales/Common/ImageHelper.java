/*
 * Static helpers for bitmap bytes, a placeholder view and dp conversion, using the shared
 * application instance for context and resources.
 */
package de.cyrilin.mwssales.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.io.ByteArrayOutputStream;

public class ImageHelper {

	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored and getPhoto gets back the same
		// pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	public static Bitmap getPhoto(byte[] image) {
		// Returns null when the bytes are not a decodable image; a null array throws.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * The placeholder picture, carrying the chart slot id R.id.layout_id so it can be swapped
	 * against a chart.
	 */
	public static View getViewWithImage() {
		ImageView view = new ImageView(MWSSalesApplication.getSharedInstance());
		view.setImageResource(R.drawable.placeholder);
		view.setId(R.id.layout_id);
		return view;
	}

	public static float getPixelFromDP(int dp) {
		// Example: 16 dp at density 2.0 gives 32.0 pixels; the result is not rounded.
		return dp * MWSSalesApplication.getSharedInstance().getResources().getDisplayMetrics().density;
	}
}
