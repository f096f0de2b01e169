/*
 * Runs every test once per gallery. Each row names the launcher screen, its asset folder and its
 * title string. Before each test, AsyncTask work is routed to a paused executor; the screen is
 * then built from a launcher intent, the queued thumbnail loads are run, and the main looper is
 * idled, so every test starts from a fully shown grid. The helpers drive the grid, the long-press
 * menu and permission results through Robolectric shadows, then inspect started intents, exported
 * files, toasts and the wallpaper.
 */
package com.velvinia.salamjumaat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of both gallery screens, each started from its launcher entry and driven from the screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

	/**
	 * {0} labels each run with the screen's simple name.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> galleries() {
		return Arrays.asList(new Object[][] {
				{ "Gallery165106", "Gallery165106/gallery_0/", R.string.Gallery165106_activity_title },
				{ "Gallery171569", "Gallery171569/gallery_1/", R.string.Gallery171569_activity_title } });
	}

	private final String screenName;
	private final String assetFolder;
	private final int titleId;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Tasks queue here until runAll, so the test decides when thumbnails decode.
	 */
	private final PausedExecutorService loads = new PausedExecutorService();
	private AndromoActivity activity;

	public GalleryJobsTest(String screenName, String assetFolder, int titleId) {
		// The full class name is needed by both setClassName and Class.forName.
		this.screenName = "com.velvinia.salamjumaat." + screenName;
		this.assetFolder = assetFolder;
		this.titleId = titleId;
	}

	@Before
	public void startFromLauncher() throws Exception {
		// The executor must be overridden before the activity is built, so that thumbnail tasks
		// started during setup queue on loads.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, screenName);
		// Checks that the package manager resolves the intent to a declared activity before the
		// screen is built.
		assertNotNull(context.getPackageManager().resolveActivity(main, 0));
		@SuppressWarnings("unchecked")
		Class<? extends AndromoActivity> screen = (Class<? extends AndromoActivity>) Class.forName(screenName);
		// setup() runs the lifecycle through create, start, resume and visible.
		activity = Robolectric.buildActivity(screen, main).setup().get();
		// Decoding happens here, and the idle then delivers each onPostExecute on the main looper.
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopLoads() {
		// The next test's @Before installs a new executor.
		loads.shutdown();
	}

	private RecyclerView grid() {
		return activity.findViewById(R.id.recycler);
	}

	/**
	 * Maps a position to its asset by the naming photo_<position + 1>.jpg: position 0 is
	 * photo_1.jpg and position 2 is photo_3.jpg. This assumes the gallery's file array lists the
	 * photos in that order.
	 */
	private Bitmap photo(int index) throws IOException {
		try (InputStream input = context.getAssets().open(assetFolder + "photo_" + (index + 1) + ".jpg")) {
			return BitmapFactory.decodeStream(input);
		}
	}

	/**
	 * Reads the whole stream in 4096-byte chunks. The stream is closed here even though the caller
	 * opened it.
	 */
	private static byte[] bytes(InputStream input) throws IOException {
		try (InputStream in = input) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	private ImageView thumbnail(int position) {
		// findViewHolderForAdapterPosition gives null for a position that isn't laid out. The
		// tests only use positions 0 to 2, which the browse test shows are all on screen.
		return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	private static ImageView detailPhoto(Activity detailScreen) {
		// The detail screen calls setContentView with a lone ImageView, so it is the first child
		// of android.R.id.content.
		return (ImageView) ((ViewGroup) detailScreen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Long-presses the thumbnail and returns the context menu dialog it shows. */
	private AlertDialog longPress(int position) {
		// performLongClick returns true only when a listener consumed the press.
		assertTrue(grid().findViewHolderForAdapterPosition(position).itemView.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> titles(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
			// The menu dialog's adapter items are MenuItems, so their titles are its labels in
			// display order.
			titles.add(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	private void pick(int position, int itemTextId) {
		AlertDialog menu = longPress(position);
		// Items are chosen by label rather than by index, so a change of order doesn't break the
		// tests. A missing label gives index -1.
		shadowOf(menu).clickOnItem(titles(menu).indexOf(context.getString(itemTextId)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 2 must match the one the screen used, which the wallpaper test checks. The
		// permission is granted in the shadow before the result is delivered, so any permission
		// check in the handler also sees it granted.
		activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File exported(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ucapan Salam Jumaat/" + name);
	}

	/** The platform has no app for the "Set as" chooser; every other activity starts as usual. */
	private void noAppForSetAs() {
		// The real Instrumentation is kept so every start that is not refused passes through to
		// it.
		final Instrumentation platform = ReflectionHelpers.getField(activity, "mInstrumentation");
		ReflectionHelpers.setField(activity, "mInstrumentation", new Instrumentation() {
			@Override
			public ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target,
					Intent intent, int requestCode, Bundle options) {
				Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				// A chooser carries its target in EXTRA_INTENT, so only a chooser around
				// ACTION_ATTACH_DATA fails. Direct starts have no such extra, so wrapped is null
				// and they pass.
				if (wrapped != null && Intent.ACTION_ATTACH_DATA.equals(wrapped.getAction())) throw new ActivityNotFoundException();
				return platform.execStartActivity(who, thread, token, target, intent, requestCode, options);
			}
		});
	}

	@Test
	public void browseShowsTitleAndOneThumbnailPerPhotoFromTheCache() throws Exception {
		assertEquals(context.getString(titleId), activity.getSupportActionBar().getTitle());
		// Each gallery has three photos, so there is one cell per photo.
		assertEquals(3, grid().getChildCount());
		BitmapDrawable[] shown = new BitmapDrawable[3];
		for (int i = 0; i < 3; i++) {
			ImageView cell = thumbnail(i);
			assertEquals(cell.getLayoutParams().width, cell.getLayoutParams().height);
			shown[i] = (BitmapDrawable) cell.getDrawable();
			// sameAs compares pixels with a fresh decode of the same asset.
			assertTrue(shown[i].getBitmap().sameAs(photo(i)));
			// A null tag shows that the load task set the image and cleared the tag.
			assertNull(cell.getTag());
		}
		// Rebinding must be served from the cache. No task is queued, and each cell shows the
		// identical drawable object (==), not a new decode.
		grid().getAdapter().notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loads.hasQueuedTasks());
		for (int i = 0; i < 3; i++) assertTrue(shown[i] == thumbnail(i).getDrawable());
	}

	@Test
	public void adSlotHoldsOneBannerAndNoUpArrowShows() {
		LinearLayout adSlot = activity.findViewById(R.id.contentAdLayout);
		activity.onDelayedAdLoad();
		assertEquals(1, adSlot.getChildCount());
		assertEquals("Ad", ((TextView) adSlot.getChildAt(0)).getText().toString());
		// The masked bit being 0 means the Up arrow is off, because isParentReachable() was false
		// for these screens.
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void tapOpensThatPhotosDetailScreen() throws Exception {
		// Position 1 must open the matching _Content screen with index 1.
		grid().findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(screenName + "_Content", detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index_position", -1));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> detailScreen = (Class<? extends Activity>) Class.forName(screenName + "_Content");
		Activity shown = Robolectric.buildActivity(detailScreen, detail).setup().get();
		// Building the detail screen from the very intent the tap sent must show photo(1), which
		// is photo_2.jpg.
		assertTrue(((BitmapDrawable) detailPhoto(shown).getDrawable()).getBitmap().sameAs(photo(1)));

		// A tap while the grid rebinds passes position -1: the detail screen opens empty.
		shown = Robolectric.buildActivity(detailScreen, new Intent(detail).putExtra("index_position", -1)).setup().get();
		assertNull(detailPhoto(shown).getDrawable());
	}

	@Test
	public void longPressMenuOffersWallpaperAndShareForThatPhoto() {
		AlertDialog menu = longPress(2);
		assertEquals(context.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
		assertEquals(Arrays.asList(context.getString(R.string.photo_context_menu_wallpaper),
				context.getString(R.string.photo_context_menu_share)), titles(menu));
		// Both items carry id 2.
		for (int i = 0; i < 2; i++) assertEquals(2, ((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getItemId());
	}

	@Test
	public void wallpaperAsksStorageThenExportsAndOffersSetAs() throws Exception {
		// The first pick at position 1 only requests storage, with request code 2.
		pick(1, R.string.photo_context_menu_wallpaper);
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Cleared so that later checks see only activities started after a result.
		shadowOf(activity).clearNextStartedActivities();

		// Empty grant results, as when the request is cancelled, must start nothing and export
		// nothing.
		activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(exported("wallpaper.jpg").exists());

		grantStorage();
		byte[] asset = bytes(context.getAssets().open(assetFolder + "photo_2.jpg"));
		// Position 1 must be exported byte for byte as photo_2.jpg.
		assertArrayEquals(asset, bytes(new FileInputStream(exported("wallpaper.jpg"))));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals("image/*", setAs.getType());
		// The shared copy goes through a MediaStore image URI, and reading that URI gives the same
		// bytes. Both read and write grants are set on the intent.
		assertTrue(setAs.getData().toString().startsWith("content://media/external/images/media/"));
		assertArrayEquals(asset, bytes(context.getContentResolver().openInputStream(setAs.getData())));
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
				setAs.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

		// The permission is still granted, so this pick exports at once. Since wallpaper.jpg
		// already exists, the copy gets the next name, wallpaper1.jpg.
		pick(1, R.string.photo_context_menu_wallpaper);
		assertArrayEquals(asset, bytes(new FileInputStream(exported("wallpaper1.jpg"))));
	}

	@Test
	public void rationaleDialogCancelDoesNothingAndOkAsks() {
		// With a rationale due, a pick shows a support-library dialog before any request.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		pick(0, R.string.photo_context_menu_wallpaper);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must leave the permission unrequested.
		assertNull(shadowOf(activity).getLastRequestedPermission());

		pick(0, R.string.photo_context_menu_wallpaper);
		rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// OK on a second pick's rationale sends the request with code 2.
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void noAppForSetAsOpensTheWallpaperPicker() {
		noAppForSetAs();
		pick(0, R.string.photo_context_menu_wallpaper);
		grantStorage();
		// The refused chooser threw before reaching the platform instrumentation, so it was never
		// recorded. The next started activity is the fallback: a chooser around
		// ACTION_SET_WALLPAPER.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void withoutPickerThePhotoIsWrittenStraightAndItsBroadcastToastsOnce() throws Exception {
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// A wallpaper-changed broadcast before any pick must show no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		noAppForSetAs();
		pick(2, R.string.photo_context_menu_wallpaper);
		shadowOf(activity).clearNextStartedActivities();
		int sdk = Build.VERSION.SDK_INT;
		// ICE_CREAM_SANDWICH is API 14. There, WallpaperSupport.isFallbackAvailable() is false
		// (below 16), so with no "Set as" app the photo must go straight to WallpaperManager.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		try {
			grantStorage();
		} finally {
			// Restored in finally, so a failure can't leave the fake version in place for later
			// tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, and it must match
		// photo(2).
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(wallpaper.sameAs(photo(2)));

		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// After the set, two broadcasts must still give exactly one toast in total.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(context.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStreamsThatPhotoThroughTheAssetProvider() throws Exception {
		pick(1, R.string.photo_context_menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Position 1 is shared as image/jpeg. Reading EXTRA_STREAM through the content resolver
		// must give the asset's exact bytes.
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(bytes(context.getAssets().open(assetFolder + "photo_2.jpg")),
				bytes(context.getContentResolver().openInputStream(stream)));
	}
}
