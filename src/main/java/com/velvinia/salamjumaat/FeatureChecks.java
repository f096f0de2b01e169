/*
 * Answers whether this platform version is too old for the wallpaper feature.
 */
package com.velvinia.salamjumaat;

import android.os.Build;

public final class FeatureChecks {

	private FeatureChecks() {
	}

	/** WallpaperManager, through which a wallpaper is set, came with API 5 (Eclair). */
	public static boolean isWallpaperDisabled() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
