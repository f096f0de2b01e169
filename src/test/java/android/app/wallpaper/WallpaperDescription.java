package android.app.wallpaper;

/** Robolectric 4.18.1's wallpaper shadow names this SDK 36 class; SDK 35 lacks it. Test class path only. */
public final class WallpaperDescription {
}
