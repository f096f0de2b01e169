/*
 * Starts every launcher activity of this package in turn, as the launcher would, and prints each
 * screen's title and its count of filled thumbnails. Before each screen is printed, the thumbnail
 * AsyncTasks are queued on a paused executor, then run, and the main looper is idled, so the count
 * reflects finished loads. The test asserts nothing; its output is the report.
 */
package com.velvinia.salamjumaat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start under Robolectric: each launcher entry of the manifest is started as Android
 * starts it, and what the screen shows is printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PausedExecutorService thumbnailLoads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(thumbnailLoads);
		Context context = RuntimeEnvironment.getApplication();
		// setPackage keeps the query to this app's own launcher entries.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
			// Each entry is turned into an explicit intent for its own activity class.
			Intent launch = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
			AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, launch).setup().get();
			// Queued thumbnail loads are run and their results delivered, so the drawables are set
			// before counting.
			thumbnailLoads.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView grid = activity.findViewById(R.id.recycler);
			int shown = 0;
			// Only laid-out children are counted, and only those whose thumbnail holds a drawable.
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) shown++;
			}
			System.out.println(entry.activityInfo.name + ": title \"" + activity.getSupportActionBar().getTitle()
					+ "\", " + shown + " thumbnails");
		}
	}
}
