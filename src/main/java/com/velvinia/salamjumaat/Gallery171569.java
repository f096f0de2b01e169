/*
 * Shows a grid of photo thumbnails that ship as app assets and lets the user open, share or set
 * each one as wallpaper. The adapter loads thumbnails through ImageCache from one string array.
 * The activity finds full asset paths by the same position in a second array. A tap sends that
 * position to a detail activity, and a long press builds a context menu whose item id is the
 * position. Setting a wallpaper first gets storage write permission, then either streams the asset
 * to WallpaperManager or copies it to the Pictures folder, finds or creates its media store row
 * and offers a set-as chooser; the wallpaperPending flag links a direct set to a receiver that
 * confirms it with a toast.
 */
package com.velvinia.salamjumaat;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is the OnPhotoClickListener given to the adapter, so a tap on any thumbnail comes
 * back to onPhotoClicked.
 */
public class Gallery171569 extends AndromoActivity implements OnPhotoClickListener {

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    int layoutId = -1;

    /**
     * Read once when the class loads; it is static so the static nested adapter and holder can
     * read it when deciding which menu items to offer.
     */
    private static boolean wallpaperEnabled =  !FeatureChecks.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult tests the literal 2, so the
     * two values must stay equal.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo the wallpaper request was for, because the permission result arrives
     * in a later callback.
     */
    private int pendingPosition;
    private int lastPosition = -1;
    /**
     * Set true just before a direct WallpaperManager.setStream, so only wallpaper changes this
     * activity started produce the success toast; the receiver clears it, and so does a failed
     * set.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the same instance must be used for
     * both calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: for "sunset.jpg" it is ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                String title = fileName;

                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        title = "wallpaper";
                    } else {
                        title = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    title = "image";
                    extension = ".jpg";
                }

                File photoDirFile;

                // From API 8 on, the public Pictures directory is requested from the system;
                // earlier releases build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ucapan Salam Jumaat");
                } else {
                    photoDirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ucapan Salam Jumaat");
                }

                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // output file throws an IOException and the catch below handles it.
                if (!photoDirFile.exists()) {
                    photoDirFile.mkdirs();
                }

                String photoDir = photoDirFile.getAbsolutePath();
                String uniqueFile = null;

                if (photoDir != null) {
                    uniqueFile = uniqueFileUrl(photoDir, title, extension);
                }

                File outFile = null;
                Uri outUri = null;

                if (uniqueFile != null) {
                    outUri = Uri.parse(uniqueFile);

                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), outFile);
                        // Asks the media scanner to index the new file so it shows in galleries
                        // and getMediaStoreUri can find it later.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // After a failed copy the partial file is gone and the failure shown; the URI is still
                // returned, and getMediaStoreUri finds nothing for it.
                return outUri;
            }
        }

        return null;
    }

    private static Uri getMediaStoreUri(Context context, File file) {
        String absPath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);

        Uri mediaUri = null;

        // If the same path appears more than once, only the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            // The media store refuses a path from Android 10 on: the row is made by name and given
            // the file's bytes, which works on every release.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Try-with-resources closes both streams even when the copy fails; after a failed copy
            // the URI of the inserted row is still returned.
            try (InputStream is = new FileInputStream(file); OutputStream output = context.getContentResolver().openOutputStream(mediaUri)) {
                byte[] buffer = new byte[8192];
                for (int length = is.read(buffer); length != -1; length = is.read(buffer)) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed on both branches, after the insert has finished.
        if (cursor != null) {
            cursor.close();
        }

        return mediaUri;
    }

    private static String uniqueFileUrl(String photoDir, String photoTitle, String photoExtension) {
        String fileName = photoTitle + photoExtension;
        File file = new File(photoDir, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = photoTitle + counter + photoExtension;
            file = new File(photoDir, fileName);
        }

        return "file://" + photoDir + File.separator + fileName;
    }

    /**
     * Streams the asset into outFile in 8 KB chunks through buffered streams. Any read or write
     * error is printed and rethrown to the caller, which deletes the partial file. Closing the
     * output flushes the buffered tail, so a write error can show up only at close, and that error
     * is rethrown too.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File outFile) throws IOException {
        InputStream is = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outFile));

            for (int length = is.read(buffer); length != -1; length = is.read(buffer)) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a list position to the asset path "Gallery171569/gallery_1/<name>" using
     * R.array.Gallery171569_photo_files. The adapter shows thumbnails from
     * R.array.Gallery171569_photo_index_files at the same position, so both arrays must list the
     * photos in the same order and at the same length. A position outside the array throws
     * ArrayIndexOutOfBoundsException. An empty entry gives back the empty literal.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photos = this.getResources().getStringArray(R.array.Gallery171569_photo_files);
        if (photos[position] != ""){
            photoPath = "Gallery171569/gallery_1/" + photos[position];
        }
        return photoPath;
    }

    /**
     * Does nothing when wallpapers are disabled. On Gingerbread or later, or when WallpaperSupport
     * requires a chooser, the user picks an app through the set-as chooser; otherwise the asset
     * stream goes straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserRequired()) {
                openSetAsChooser(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try (InputStream ims = getResources().getAssets().open(photoPath)) {
                        // Set before setStream because the WALLPAPER_CHANGED broadcast follows the
                        // change, and the receiver shows its toast only while this flag is true.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(ims);
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // Cleared so that a later wallpaper change made elsewhere does not show
                        // the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo, finds a media store URI for it and starts an ACTION_ATTACH_DATA chooser
     * so another app can use the image. This path does not set wallpaperPending, so no success
     * toast follows the chooser. If no activity can handle the chooser, the WallpaperSupport
     * fallback opens when available; otherwise the asset is set directly, as in setAsWallpaper.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled == true) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true at this point, so the copy is always given the title
                // "wallpaper".
                Uri uri = exportPhoto(position, wallpaperEnabled);
                Uri mediaUri = getMediaStoreUri(this, new File(uri.getPath()));

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    // These grants let the receiving app open the content URI passed in this
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.isFallbackAvailable()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try (InputStream ims = getResources().getAssets().open(photoPath)) {
                                        wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(ims);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, found by class name at runtime, and passes the tapped position as
     * "index_position". FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance
     * of it in the back stack. If the class cannot be loaded, the tap is ignored.
     */
    @Override
    public final void onPhotoClicked(int position) {
        Class targetClass;

        try {
            targetClass = Class.forName("com.velvinia.salamjumaat.Gallery171569_Content");
            Intent detailIntent = new Intent(this, targetClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, detailIntent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery171569_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id holds the adapter position and the group id holds the action, as set in
     * PhotoViewHolder.onCreateContextMenu: group 1 is wallpaper and group 3 is share. Group 2 is
     * accepted but does nothing. Returning true marks the item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        // Items with an id of -1 are left to the default handling.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled == true) {
                    permissionRequestCode = 2;
                    pendingPosition = position;

                    // Without write permission, the code either explains the need in a dialog or
                    // asks directly, and the answer comes back through onRequestPermissionsResult.
                    // If permission is already granted, the wallpaper is set at once.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String fileSavePermissionPrompt = getString(R.string.file_save_permission_request);

                            // Only OK starts the request; Cancel closes the dialog and leaves the
                            // wallpaper unset.
                            DialogInterface.OnClickListener fileWritePermClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery171569.this,
                                                new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(fileSavePermissionPrompt)
                                    .setPositiveButton(android.R.string.ok, fileWritePermClickListener).setNegativeButton(android.R.string.cancel, fileWritePermClickListener).create().show();
                        } else {
                            // permissionRequestCode must match the check in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        setAsWallpaper(pendingPosition);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                // Share opens a chooser with a content URI served by the app's asset provider;
                // nothing happens when the position has no asset path.
                if (shareEnabled) {
                    Intent intent = getShareIntent(position);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the views are set up and kept until onDestroy; the receiver turns a
        // finished direct wallpaper set into a toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);
        if (layoutId == -1) {
            layoutId = AppSettings.getLayoutId(this);
        }

        setToolbarTitle(R.string.Gallery171569_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            // Aim for about three thumbnails across the shorter side, then fit the columns exactly to the width
            int thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;

            // Integer division rounds down; when it leaves a remainder, one more column is added
            // so the thumbnails shrink rather than leave a gap.
            if (spanCount < (double) display.getWidth() / thumbSize) {
                spanCount++;
            }

            // On a 1080x1920 portrait screen, thumbSize is 360 and spanCount is 3, so each cell is
            // 360. On 1920x1080 landscape, thumbSize is 360 and 1920/360 gives 5; the remainder
            // raises it to 6, so each cell is 320.
            thumbnailSize = (display.getWidth() / spanCount);

            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so a grid is used; 0 or any other value gives a
            // single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity serves as both context and click listener; thumbnailSize sets the side
            // of each square cell.
            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            // The spacing decoration is added only in grid mode.
            if (layoutType == 1) {
                GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(this, 4f);
                recyclerView.addItemDecoration(spacingDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the content ad layout; onDelayedAdLoad repeats the same load later.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2, the wallpaper storage request, is handled here; all other codes go to
     * the superclass. An empty grantResults, as when the request is interrupted, and a denial both
     * leave the wallpaper unset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        } else if (grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pendingPosition);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Non-static so it can read and clear the activity's wallpaperPending. It shows one toast for
     * each direct set and ignores changes while the flag is false.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds a chooser for an ACTION_SEND of the photo as image/jpeg, pointing at a content URI
     * under the FileAssetProvider authority with the asset path appended, so nothing is copied to
     * storage here. Returns null when sharing is off or the path is empty.
     */
    private Intent getShareIntent( int position ) {
        Intent intent = null;

        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                Uri uri = Uri.parse("content://com.velvinia.salamjumaat.provider.FileAssetProvider/" + photoPath);

                share.putExtra(Intent.EXTRA_STREAM, uri);
                intent = Intent.createChooser(share, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Computed in onCreate from the display size before the adapter is built; stays 0 if the
     * layout has no recycler view.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;

    /**
     * 0 selects a vertical list and 1 a grid with spanCount columns; only the grid gets the
     * spacing decoration.
     */
    private int layoutType = 1;
    PhotoIndexAdapter adapter;

    /**
     * Binds each position to a square thumbnail of the asset named in
     * R.array.Gallery171569_photo_index_files, loaded through the shared ImageCache. Because the
     * class is static, it reads only the outer static flags and gets the cell size and listener
     * through its constructor.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter<PhotoIndexAdapter.PhotoViewHolder> {

        private OnPhotoClickListener clickListener;
        private final LayoutInflater inflater;
        private int thumbnailSize;

        String[] photoFiles;
        int photoFilesResId = R.array.Gallery171569_photo_index_files;
        Resources resources;

        private ImageCache imageLoader = null;

        public PhotoIndexAdapter(Context context, int thumbnailSize, OnPhotoClickListener listener) {
            super();

            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // The item count comes from the index array, and the positions this adapter hands out
            // are also used to index the full-photo array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (holder != null) {
                if (holder.thumbnail != null) {

                    // The tag is set to the asset path before the cache lookup. If the cache
                    // returns a drawable at once, it is shown and the tag is cleared; otherwise
                    // the view keeps the path as its tag and the image is left to the task passed
                    // to getDrawable.
                    String assetPath = "Gallery171569/gallery_1/" + photoFiles[position];
                    ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, assetPath);
                    holder.thumbnail.setTag(assetPath);

                    BitmapDrawable drawable = imageLoader.getDrawable(assetPath, task);
                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds one cell: it forwards taps to the listener and builds the long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private OnPhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, OnPhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // With both features off, no context menu listener is set, so a long press shows
                // no menu.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Each cell is made a square of thumbnailSize pixels.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The adapter position is read at click time, so it reflects any inserts or
                    // moves made since binding.
                    int position = getAdapterPosition();
                    listener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id so onContextItemSelected knows which photo
                // was chosen; there, group ids 1 and 3 select wallpaper and share.
                int position = getAdapterPosition();

                // Setup the menu header
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Add a menu item to set the photo as wallpaper
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
