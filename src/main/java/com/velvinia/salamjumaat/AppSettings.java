/*
 * Reads the stored layout choice from the default preferences file. Any code using the "layout_id"
 * key there shares this value.
 */
package com.velvinia.salamjumaat;

import android.content.Context;
import android.preference.PreferenceManager;

/** Settings stored in the app's default SharedPreferences. */
public final class AppSettings {

	private AppSettings() {
	}

	/** The stored layout id, 1 (the grid) when none is stored. */
	public static int getLayoutId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("layout_id", 1);
	}
}
