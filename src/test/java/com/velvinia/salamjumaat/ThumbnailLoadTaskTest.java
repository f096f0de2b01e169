/*
 * Checks the tag contract of ThumbnailLoadTask. A view is tagged with a path, a load is queued,
 * and the tag is changed or kept before the paused load runs. Then the view's drawable and tag,
 * and the shared ImageCache, show whether the image landed.
 */
package com.velvinia.salamjumaat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A finished thumbnail load is cached, and lands only on a view still waiting for that path. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoadTaskTest {

	private static final String PATH = "Gallery171569/gallery_1/photo_3.jpg";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The tag is PATH when the task starts. Replacing it before runAll simulates a view rebound
	 * while the load is pending. The idle then delivers onPostExecute.
	 */
	private ImageView load(Object tagWhenDone) {
		PausedExecutorService loads = new PausedExecutorService();
		// Each call gets its own executor, shut down after use.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ImageView view = new ImageView(context);
		view.setTag(PATH);
		new ThumbnailLoadTask(view, PATH).execute();
		view.setTag(tagWhenDone);
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		loads.shutdown();
		return view;
	}

	@Test
	public void loadLandsOnTheWaitingViewAndIsCached() {
		ImageView view = load(PATH);
		assertNotNull(view.getDrawable());
		assertNull(view.getTag());
		// A cache hit returns the very drawable the view shows. The new task passed in is not
		// executed because the path is cached.
		assertSame(view.getDrawable(), ImageCache.getInstance(context).getDrawable(PATH, new ThumbnailLoadTask(view, PATH)));
	}

	@Test
	public void viewReboundToAnotherPhotoKeepsItsOwnImage() {
		// The tag now names photo_1, so the finished load for photo_3 must not land on the view.
		assertNull(load("Gallery171569/gallery_1/photo_1.jpg").getDrawable());
	}
}
