package com.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * The app's image cache: images fetched over HTTP are kept as files, and the list of cached
 * images is kept in the preferences named by the cache's tag.
 */
public class myImageSDCardCache {
	private static myImageSDCardCache instance;

	public final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	public static synchronized myImageSDCardCache getMyImageSDCardCache() {
		if (instance == null) {
			instance = new myImageSDCardCache();
		}
		return instance;
	}

	public static class ImageSDCardCache {
		private final Map<String, String> files = new ConcurrentHashMap<String, String>();
		private final ExecutorService loader = Executors.newFixedThreadPool(2);
		private final Handler handler = new Handler(Looper.getMainLooper());
		private File dir;

		/** Sets the cache folder and reads the list of cached images saved under tag. */
		public void initData(Context context, String tag) {
			dir = new File(context.getCacheDir(), tag);
			dir.mkdirs();
			for (Map.Entry<String, ?> entry : context.getSharedPreferences(tag, Context.MODE_PRIVATE).getAll().entrySet()) {
				if (new File(String.valueOf(entry.getValue())).exists()) {
					files.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}

		/** Saves the list of cached images under tag. */
		public void saveDataToDb(Context context, String tag) {
			SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
			editor.clear();
			for (Map.Entry<String, String> entry : files.entrySet()) {
				editor.putString(entry.getKey(), entry.getValue());
			}
			editor.commit();
		}

		/**
		 * Shows the image at url in view, from the cache or else fetched first. A view that has been
		 * given another url in the meantime is left alone. True when the image was cached already.
		 */
		public boolean get(final String url, final View view) {
			view.setTag(url);
			final String path = files.get(url);
			if (path != null) {
				show(url, view, path);
				return true;
			}
			loader.execute(new Runnable() {
				public void run() {
					String saved = fetch(url);
					if (saved != null) {
						files.put(url, saved);
						show(url, view, saved);
					}
				}
			});
			return false;
		}

		private String fetch(String url) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				return file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		private void show(final String url, final View view, String path) {
			final Bitmap bitmap = BitmapFactory.decodeFile(path);
			handler.post(new Runnable() {
				public void run() {
					if (bitmap != null && url.equals(view.getTag()) && view instanceof ImageView) {
						((ImageView) view).setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
