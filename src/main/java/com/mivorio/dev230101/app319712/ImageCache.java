/*
 * Keeps decoded photo drawables in one process-wide LRU cache, created lazily and sized from the
 * device's memory class. A lookup by asset path that misses starts the caller's ThumbnailLoadTask
 * and returns null. That task's onPostExecute later calls put, so a second lookup finds the
 * drawable.
 */
package com.mivorio.dev230101.app319712;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One app-wide memory cache of decoded photos, keyed by asset path.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> drawables;

	/**
	 * Holds up to an eighth of the app's memory class, counted in kilobytes.
	 */
	private ImageCache(final int memoryClassMegabytes) {
		// The limit and each entry's cost are both in kilobytes. For example, a memory class of 64
		// gives 64 * 1024 / 8 = 8192 KB.
		drawables = new LruCache<String, BitmapDrawable>(memoryClassMegabytes * 1024 / 8) {
			@Override
			protected int sizeOf(final String assetPath, final BitmapDrawable drawable) {
				// Integer division rounds down. A 96×64 ARGB_8888 bitmap is 24576 bytes and counts
				// as 24.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two caches. The context is used
	 * only on the call that creates the cache.
	 */
	public static synchronized ImageCache getInstance(final Context context) {
		if (instance == null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			instance = new ImageCache(activityManager.getMemoryClass());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable, or null after starting the task, when there is one, to load it.
	 */
	public BitmapDrawable getDrawable(final String assetPath, final ThumbnailLoadTask task) {
		BitmapDrawable drawable = drawables.get(assetPath);
		if (drawable == null && task != null) {
			task.execute();
		}
		return drawable;
	}

	void put(final String assetPath, final BitmapDrawable drawable) {
		drawables.put(assetPath, drawable);
	}
}
