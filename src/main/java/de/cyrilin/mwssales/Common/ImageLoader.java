package de.cyrilin.mwssales.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the UI thread into image views, with a memory cache and a file cache.
 * The placeholder shows while loading and when there is no picture.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 60;
		}
	});
	protected final Context context;
	private final File cacheDir;

	public ImageLoader(Context context) {
		this.context = context != null ? context : MWSSalesApplication.getSharedInstance().getApplicationContext();
		this.cacheDir = new File(this.context.getCacheDir(), "images");
		this.cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, ImageView imageView) {
		display(url, imageView, new Callable<Bitmap>() {
			public Bitmap call() throws Exception {
				return getBitmap(url);
			}
		});
	}

	/**
	 * Shows the picture for key from memory, or the placeholder and loads it with loader on a
	 * worker thread. A view reused for another key meanwhile keeps the newer picture.
	 */
	protected void display(final String key, final ImageView imageView, final Callable<Bitmap> loader) {
		if (imageView == null) {
			return;
		}
		views.put(imageView, key == null ? "" : key);
		Bitmap bitmap = key == null ? null : memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		if (key == null) {
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				if (!key.equals(views.get(imageView))) {
					return;
				}
				Bitmap loaded = null;
				try {
					loaded = loader.call();
				} catch (Exception e) {
					Log.e("ImageLoader", "" + e.getMessage());
				}
				if (loaded == null) {
					return;
				}
				memoryCache.put(key, loaded);
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					public void run() {
						if (key.equals(views.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * The picture at url from the file cache, or else downloaded into it; null on failure.
	 */
	protected Bitmap getBitmap(String url) throws Exception {
		File file = new File(cacheDir, HttpPhpHelper.md5(url));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			return bitmap;
		}
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = CommonHTTPClient.getDefaultHTTPClient().execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
				return null;
			}
			// Written aside and renamed, so that a load of the same picture on another thread never reads half a file.
			File part = File.createTempFile("part", null, cacheDir);
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			part.renameTo(file);
		} finally {
			get.releaseConnection();
		}
		bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
