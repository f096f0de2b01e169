/*
 * Decides, from the SDK level, which wallpaper route this device supports, and opens the system
 * picker when that route is needed.
 */
package com.velvinia.salamjumaat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** How a photo becomes the wallpaper on this platform version. */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/** Whether the photo goes through the "Set as" chooser rather than straight to WallpaperManager. */
	public static boolean isChooserRequired() {
		// ECLAIR_MR1 is API 7, so every release from 7 on uses the chooser.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	/** Whether the system wallpaper picker is offered when no app takes the "Set as" chooser. */
	public static boolean isFallbackAvailable() {
		// JELLY_BEAN is API 16. On API 7 to 15, a missing "Set as" app leaves no picker to fall
		// back to.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** Opens the system wallpaper picker. */
	public static void openFallback(Activity activity) {
		Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
		// The picker intent is wrapped in a chooser titled with the same label as the menu's
		// wallpaper item.
		activity.startActivity(Intent.createChooser(picker, activity.getString(R.string.photo_context_menu_wallpaper)));
	}
}
