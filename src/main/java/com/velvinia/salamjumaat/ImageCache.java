/*
 * Keeps one process-wide LruCache of decoded thumbnails, sized in kilobytes. Views ask getDrawable
 * first; on a miss, the caller's ThumbnailLoadTask decodes the asset and stores it back through
 * put.
 */
package com.velvinia.salamjumaat;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** Thumbnails kept in memory by asset path, up to an eighth of the app's memory class. */
public final class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache(Context context) {
		int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is in KB. For example, a memory class of 128 MB gives 128 * 1024 / 8 = 16384
		// KB.
		cache = new LruCache<String, BitmapDrawable>(memoryClassMb * 1024 / 8) {
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable) {
				// A 100x100 ARGB_8888 bitmap is 40000 bytes, so it counts 39 + 1 = 40 KB. The +1
				// makes even tiny bitmaps use up some budget.
				return drawable.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		// Only the first caller's context is used. Its application context serves every later
		// call.
		if (instance == null) instance = new ImageCache(context.getApplicationContext());
		return instance;
	}

	/** Returns the cached thumbnail, or starts the task that loads it and returns null. */
	public BitmapDrawable getDrawable(String assetPath, ThumbnailLoadTask task) {
		BitmapDrawable drawable = cache.get(assetPath);
		// An AsyncTask may be executed only once, so each call needs a new task. On a hit the task
		// is never started.
		if (drawable == null) task.execute();
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		cache.put(assetPath, drawable);
	}
}
