/*
 * Subclasses supply their layout, analytics labels, window and toolbar switches and parent class
 * names through the abstract methods. onCreate calls setContentView() before it looks up
 * R.id.toolbar, so that toolbar must be in the subclass's layout whenever isToolbarEnabled() is
 * true. Each instance posts onDelayedAdLoad once, after its first onPostResume. ParentChecker
 * decides reachability by trying to load the named parent classes.
 */
package com.velvinia.salamjumaat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's screens. onCreate lays out the subclass's content and, when the toolbar is
 * enabled, makes the layout's Toolbar the action bar, with the Up arrow only when a parent screen
 * can be reached. onDelayedAdLoad runs once, after the screen is first shown.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * This flag is not saved in the Bundle, so a recreated instance (after a rotation, say) starts
	 * at false and posts the load again.
	 */
	private boolean delayedAdLoadPosted = false;

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// setSupportActionBar has just installed the found toolbar as the action bar, so
			// getSupportActionBar() refers to it here.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!delayedAdLoadPosted) {
			delayedAdLoadPosted = true;
			// post queues the call on the main thread, so onDelayedAdLoad runs after this resume
			// has returned, not inside it.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					onDelayedAdLoad();
				}
			});
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	public void onDelayedAdLoad() {
	}

	/**
	 * A parent screen is reachable when one of the classes named by the activity's
	 * getParentClassNamesArray() is present in the app. The navigation style does not change that.
	 */
	static class ParentChecker {
		boolean isReachable(AndromoActivity activity, String navigationStyle) {
			// The first class that loads ends the search with true. An empty array gives false.
			for (String className : activity.getParentClassNamesArray()) {
				try {
					Class.forName(className);
					return true;
				} catch (ClassNotFoundException e) {
				}
			}
			return false;
		}
	}
}
