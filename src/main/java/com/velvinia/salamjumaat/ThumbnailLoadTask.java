/*
 * Runs per thumbnail on a miss in ImageCache. doInBackground decodes and caches the asset;
 * onPostExecute, on the main thread, sets the image only when the view's tag still names this
 * path. The tag is shared state with whatever binds the view: the binder sets it to the path, and
 * a successful landing clears it to null.
 */
package com.velvinia.salamjumaat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread and puts it into ImageCache. The image is set on the view
 * only while the view's tag still holds this path, so a view rebound to another photo keeps it.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	/**
	 * The task holds the view only weakly, so it does not keep alive a view whose screen has gone.
	 */
	private final WeakReference<ImageView> viewReference;
	private final Context context;
	private final String assetPath;

	public ThumbnailLoadTask(ImageView imageView, String assetPath) {
		this.viewReference = new WeakReference<ImageView>(imageView);
		// The application context is used because the task can outlive the view's activity.
		this.context = imageView.getContext().getApplicationContext();
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream input = context.getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			// Data that BitmapFactory can't decode gives null. Then nothing is cached and the view
			// is left as it is.
			if (bitmap == null) return null;
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			// The drawable is cached even if the view has since been rebound, so a later bind of
			// this path hits the cache.
			ImageCache.getInstance(context).put(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView imageView = viewReference.get();
		if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			// Clearing the tag marks the view as filled, so the check above fails for any later
			// task with the same path.
			imageView.setTag(null);
		}
	}
}
