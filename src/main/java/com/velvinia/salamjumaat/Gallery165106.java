/*
 * Shows photos bundled in the app's assets as a grid of square thumbnails. Tapping a thumbnail
 * opens a detail screen at that position, and a long press offers a context menu to set the photo
 * as wallpaper or share it. Setting a wallpaper first gets write permission for external storage.
 * It then copies the asset into a public Pictures subfolder, registers it with the media store and
 * hands it to a "set as" chooser, with a direct WallpaperManager call as the last fallback. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast when the wallpaper
 * changes while a direct set is pending.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery165106 extends AndromoActivity implements OnPhotoClickListener {
	
	/* Whether the user may set a photograph as the wallpaper.
	 * Setting this value to false will completely disable that feature.
	*/
	private static boolean allowWallpaper = !FeatureChecks.isWallpaperDisabled();
	
	/* Set this value to true to allow the user to share a photograph via an external app.
	 * Setting this value to false will completely disable that feature
	*/ 
	private static boolean allowShare = true;
	
	/**
	 * Keeps the context-menu choice across an asynchronous permission request, so
	 * onRequestPermissionsResult can apply it to the same photo.
	 */
	private int selectedPhotoIndex;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 just before a storage permission request; onRequestPermissionsResult acts only on
	 * code 2.
	 */
	int permissionRequestCode;
	
	/**
	 * Has one item per entry of the index-files array. Binding turns the position into an asset
	 * path, looks it up in the shared ImageCache, and reports clicks through the listener given to
	 * each holder.
	 */
	public static final class ThumbnailAdapter extends RecyclerView.Adapter {
		
	    private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		private int thumbWidth;
		Resources resources;
		String[] fileNames;
		private OnPhotoClickListener clickListener;
		/**
		 * Thumbnails come from this array, but exports and shares read
		 * R.array.Gallery165106_photo_files. Both are indexed by the same adapter position, so the
		 * two arrays must list the photos in the same order.
		 */
		int photoFilesResId = R.array.Gallery165106_photo_index_files;

	    public ThumbnailAdapter(Context context, int thumbWidth, OnPhotoClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
	        resources = context.getResources();
	        fileNames = resources.getStringArray(photoFilesResId);
	    	this.thumbWidth = thumbWidth;
	    	this.clickListener = clickListener;
	    }

	    @Override
		public final int getItemCount() {
	      return fileNames.length;
	    }

	    @Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	        ThumbnailHolder imageHolder = (ThumbnailHolder) holder;
	        if (null != imageHolder) {
	          if (null != imageHolder.thumbnail) {
	            // Relative to the assets root, with the same folder prefix that getAssetPath uses.
	            String fileNameWithPath = "Gallery165106/gallery_0/" + fileNames[position];
	            ThumbnailLoadTask task = new ThumbnailLoadTask(imageHolder.thumbnail, fileNameWithPath);
	            // The view is tagged with its path before the cache lookup. When the cache already
	            // holds the drawable, it is shown at once and the tag is cleared; otherwise the
	            // view keeps the tag and the task handed to getDrawable.
	            imageHolder.thumbnail.setTag(fileNameWithPath);
	            android.graphics.drawable.BitmapDrawable result = this.imageCache.getDrawable(fileNameWithPath, task);
	            if (result != null) {
	            	imageHolder.thumbnail.setImageDrawable(result);
	            	imageHolder.thumbnail.setTag(null);
	            }
	          }
	        }
	      }

	    @Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.index_grid_entry, parent, false);
	        // thumbWidth is the grid column width from onCreate, so each thumbnail fills its
	        // column as a square.
	        return new ThumbnailHolder(view, thumbWidth, clickListener);
	    }
	    
	    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnail = null;
	        private OnPhotoClickListener clickListener;

	        public ThumbnailHolder(View view, int thumbWidthAndHeight, OnPhotoClickListener clickListener) {
	          super(view);
	          this.clickListener = clickListener;
	          view.setOnClickListener(this);
	          // No context menu is attached when both actions are disabled, so a long press then
	          // does nothing here.
	          if (allowWallpaper || allowShare) view.setOnCreateContextMenuListener(this);
	          thumbnail = view.findViewById(R.id.thumbnail);
	          if (thumbnail != null) {
	        	  // The same value is used for width and height, for example 360 by 360 pixels for
	        	  // a 360-pixel column.
	        	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidthAndHeight, thumbWidthAndHeight);
	        	  thumbnail.setLayoutParams(params);
	          }
	        }

		    @Override
			public final void onClick(View v) {
		    	if (clickListener != null) {
		    		// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
		    		// is pending layout; the value is passed on unchanged.
		    		int pos = getAdapterPosition();
		    		clickListener.onPhotoClicked(pos);
		    	}
		    }
	    	
		    @Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		        int pos = getAdapterPosition();
		        menu.setHeaderTitle(R.string.photo_context_menu_title);
		        // The group id encodes the action (1 for wallpaper, 3 for share) and the item id
		        // carries the adapter position. onContextItemSelected switches on the group and
		        // reads the item id as the photo index.
		        if (allowWallpaper) menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
		        if (allowShare) menu.add(3, pos, 0, R.string.photo_context_menu_share);
		    }
	    }
	}
	
	private int pendingIndex = -1; 
	/**
	 * Set true just before each direct WallpaperManager.setStream call and cleared on failure or
	 * when the change broadcast arrives. A wallpaper set through the chooser therefore produces no
	 * toast from this activity.
	 */
	private boolean wallpaperPending = false;
	
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The system sends ACTION_WALLPAPER_CHANGED for any wallpaper change; the flag limits
			// the toast to changes this activity started directly.
			if (wallpaperPending) {
				// Wallpaper has been set
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	private Uri exportPhoto(int index, boolean createWallpaperName) {
		 // Read the photo from assets and write it out to the directory for saving photos.
		 String assetPath = getAssetPath(index);
		 if (assetPath != "") {
			Uri fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				String suffix = fileName.substring(fileName.lastIndexOf("."));
				if (createWallpaperName) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						suffix = ".jpg";
					}
					else {
						suffix = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}

				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						suffix = ".jpg";
					}
				}
					
				// FROYO (API 8) added getExternalStoragePublicDirectory; older releases get the
				// same folder built by hand from the storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
					File customDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ucapan Salam Jumaat");
					if (!customDirectory.exists()) customDirectory.mkdirs(); 
				    String folderPath = customDirectory.getAbsolutePath();
			        String filePath = null;
			        if (folderPath != null) filePath = uniqueFileUri(folderPath, fileName, suffix);
				    Uri uri = null;
				    File outputFile = null;
				    // The URI is parsed back into a filesystem path so the copy writes to the same
				    // place the returned URI names.
				    if (filePath != null) {
					    uri = Uri.parse(filePath);
					    if (uri != null) outputFile = new File(uri.getPath());
				    }
				    if (outputFile != null) {
						try {
							AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
							copyAssetToFile(assetDescriptor, outputFile);
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							mediaScanIntent.setData(uri);
							// The scan broadcast lets gallery apps and the media store pick up the
							// new file.
							sendBroadcast(mediaScanIntent);
				        }
						catch (IOException io) {
							io.printStackTrace();
							// A partly written file is removed and the user is told. The URI is
							// still returned, although the file no longer exists.
							outputFile.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
				    }
				    return uri;
				}
				else { 
					// Same steps as the branch above, using a folder path built from
					// getExternalStorageDirectory.
					File customDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ucapan Salam Jumaat");
					if (!customDirectory.exists()) customDirectory.mkdirs(); 
				    String folderPath = customDirectory.getAbsolutePath();
			        String filePath = null;
			        if (folderPath != null) filePath = uniqueFileUri(folderPath, fileName, suffix);
				    Uri uri = null;
				    File outputFile = null;
				    if (filePath != null) {
					    uri = Uri.parse(filePath);
					    if (uri != null) outputFile = new File(uri.getPath());
				    }
				    if (outputFile != null) {
						try {
							AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
							copyAssetToFile(assetDescriptor, outputFile);
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							mediaScanIntent.setData(uri);
							sendBroadcast(mediaScanIntent);
						}
						catch (IOException io) {
							io.printStackTrace();
							outputFile.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
				    }
				    return uri;
				}
			}
		 }
		 return null;
	}
	
	/**
	 * Resolves a file to a media store content URI. It first looks for a row whose DATA column
	 * equals the file's absolute path and returns it. Otherwise, if the file exists, it inserts a
	 * new row and copies the file into it. It returns null only when no row matches and the file
	 * is absent.
	 */
	private static Uri findMediaUri(Context context, File image) {
	    String filePath = image.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    } 
	    // Reached when the query found no rows, so the cursor is closed before falling back to an
	    // insert.
	    if (cursor != null) cursor.close();
	    if (image.exists()) {
	        ContentValues values = new ContentValues();
	        // The media store refuses a path from Android 10 on: the row is made by name and given the
	        // file's bytes, which works on every release.
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
	        Uri row = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        try (InputStream input = new FileInputStream(image); OutputStream output = context.getContentResolver().openOutputStream(row)) {
	            byte[] buffer = new byte[8192];
	            for (int bytesRead = input.read(buffer); bytesRead != -1; bytesRead = input.read(buffer)) output.write(buffer, 0, bytesRead);
	        }
	        catch (IOException io) {
	            io.printStackTrace();
	        }
	        // The new row is returned even when the byte copy failed and only the stack trace was
	        // printed.
	        return row;
	    }
	    return null;
	}
	
	/**
	 * Finds a free name by probing the folder. With base "wallpaper" and ".jpg", it tries
	 * wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg and so on until no file exists. Nothing
	 * is created here, so the name is free only at the moment of the check.
	 */
	private static String uniqueFileUri(String folderName, String baseFileName, String extName) {
		String name = baseFileName + extName;
		File f = new File(folderName, name);
		int number = 0;
		while (f.exists()) {
			name = baseFileName;
			name += Integer.toString(++number);
			name += extName;
			f = new File(folderName, name);
		}
		return "file://" + folderName + File.separator + name;
	}
	
	/**
	 * Streams the asset into the file in 8192-byte chunks. Read and write errors are printed and
	 * rethrown to the caller, and both streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File file) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[8192]; // Adjust if you want
			input = new BufferedInputStream(assetDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			int bytesRead;
			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException io) {
			io.printStackTrace();
			throw io;
		}
		finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} 
			catch (IOException closeInputOutput) {
				closeInputOutput.printStackTrace();
				throw closeInputOutput;
			}
		}		
	}
	
	/* get the path of the file corresponding to the index position
	*/
	private String getAssetPath(int index) {
		Resources res = getResources();
		// index must lie inside this array, or the lookup throws ArrayIndexOutOfBoundsException.
		String[] filenames = res.getStringArray(R.array.Gallery165106_photo_files);
		if (filenames[index] != "") {
			return "Gallery165106/gallery_0/" + filenames[index];
		}
		return "";
	}

	/* Set the image at the index position as the wallpaper
	*/
	private void setWallpaper(int index) {
		if (allowWallpaper) {
			// The wallpaper is set directly only below GINGERBREAD and when WallpaperSupport
			// reports that no chooser is required; every other case goes through the
			// export-and-chooser path in setAsImage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserRequired()) {
				// Set the wallpaper directly
				String assetPath = getAssetPath(index);
				if (assetPath != "") {
					try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
						// Raised before setStream so the change broadcast that follows finds the
						// flag set and shows the success toast.
						wallpaperPending = true;
						WallpaperManager manager = WallpaperManager.getInstance(this); 
						manager.setStream(inputStream);
						getActivityTitleForAnalytics();
						return;
					} 
					catch (IOException e) {
						// The flag is cleared on failure so a later unrelated wallpaper change
						// does not show the success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else {
				setAsImage(index);
			}
		}
	}
	
	/**
	 * Tries three routes in order: a "set as" chooser for the exported photo, then
	 * WallpaperSupport's fallback, then a direct setStream from the asset. Each route returns as
	 * soon as it is started.
	 */
	private void setAsImage(int index) {
		if (allowWallpaper) {
			String assetPath = getAssetPath(index);
			if (assetPath != "") {
				// allowWallpaper is true inside this block, so the export is always named
				// wallpaper, wallpaper1 and so on.
				Uri uri = exportPhoto(index, allowWallpaper);
				uri = findMediaUri(this, new File(uri.getPath()));
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        String setAsOption = getString(R.string.set_as_chooser_title);
			        Intent chooser = Intent.createChooser(intent, setAsOption);
			        // The chooser is launched in a new task.
			        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
						return;
					}
					catch (ActivityNotFoundException e) {
				        // When no app can handle ACTION_ATTACH_DATA, WallpaperSupport's fallback
				        // is used if available, before setting the wallpaper directly.
				        if (WallpaperSupport.isFallbackAvailable()) {
				        	WallpaperSupport.openFallback(this);
				        	return;
				        }				
						try {
							// Set the wallpaper directly
							if (assetPath != "") {
								try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
									wallpaperPending = true;
									WallpaperManager manager = WallpaperManager.getInstance(this); 
									manager.setStream(inputStream);
									getActivityTitleForAnalytics();
									return;
								} 
								catch (IOException io) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									return;
								}
							}
						}
						catch (NullPointerException n) {}
					}
				}
			}
		}
	}
	
    @Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
    }

    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery165106_activity_title);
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
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
    /**
     * One static checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker navHelper = new AndromoActivity.ParentChecker();
        
	@Override
	protected boolean isParentReachable() {
		return navHelper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
    @Override
    public final void onPhotoClicked(final int pos) {
		try {
			// The detail activity is looked up by name at run time; if the class is not found, the
			// click is ignored.
			Class<?> activityClass = Class.forName("com.velvinia.salamjumaat.Gallery165106_Content"); 
			Intent intent = new Intent(this, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen reads the clicked position from the "index_position" extra;
			// CLEAR_TOP reuses an existing instance of that screen in the back stack.
			intent.putExtra("index_position", pos);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) {}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The item id is the adapter position stored by ThumbnailHolder.onCreateContextMenu.
    	int index = item.getItemId();
    	// ListView.INVALID_POSITION equals RecyclerView.NO_POSITION (-1), so a long press on an
    	// item without a position goes to the superclass.
    	if (index != ListView.INVALID_POSITION) {
    		switch (item.getGroupId()) {
    			case 1:
    				if (allowWallpaper) {
    					int permStatus;
    					// Check if permission to Read and Write external storage has been granted
    					// If not, ask user for permission and exit now.
    					// Then onRequestPermissionsResult() will be called.
    					// If permission granted set, then set wallpaper.
    					permissionRequestCode = 2;
    					// Stored before the permission check because the grant arrives later in
    					// onRequestPermissionsResult.
    					selectedPhotoIndex = index;
    					permStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    					if (permStatus != PackageManager.PERMISSION_GRANTED) {
    					    // When the system says a rationale is due, a dialog explains the
    					    // request first. OK requests the permission with the same code, and
    					    // Cancel drops the action.
    					    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    					    	String permissionMessage = getString(R.string.file_save_permission_request);
    					    	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
    					            @Override
    								public void onClick(DialogInterface dialog, int which) {
    					                switch (which){
    					                case DialogInterface.BUTTON_POSITIVE:
    					                    //Yes button clicked
    					                	ActivityCompat.requestPermissions(Gallery165106.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    					                    break;
    					                case DialogInterface.BUTTON_NEGATIVE:
    					                    //No button clicked
    					                    break;
    					                }
    					            }
    					        };
    					
    							android.support.v7.app.AlertDialog.Builder permissionAlert = new android.support.v7.app.AlertDialog.Builder(this);
    							permissionAlert.setMessage(permissionMessage).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
	    				        return true;
	    					}
    					    else {
    						    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
	    					    return true;
    					    }
    					}
    					// Permission is already held, so the wallpaper is set at once.
    					setWallpaper(selectedPhotoIndex);
    				}
    				return true;
    			// ThumbnailHolder never adds group 2, so this branch only consumes such an item
    			// without acting.
    			case 2: // Save as ...
    				return true;
    			case 3:
    				if (allowShare) {
    					Intent intent = null;
    					if (allowShare) {
    						intent = new Intent(Intent.ACTION_SEND);
    						intent.setType("image/jpeg");
    						String assetPath = getAssetPath(index);
    						if (assetPath != "") {
    							
    			    			// The photo is shared straight from assets through the app's
    			    			// FileAssetProvider authority, with no copy to storage. The type
    			    			// is always image/jpeg.
    			    			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velvinia.salamjumaat.provider.FileAssetProvider/" + assetPath));
    							intent = Intent.createChooser(intent, getString(R.string.share_using));
    						}
    						else intent = null;
    					}
    					else intent = null;
    					if (intent != null) startActivity(intent);
    				}
    				return true;
    			default:
    				return super.onContextItemSelected(item);
    		}
    	}
    	else {
    		return super.onContextItemSelected(item);
    	}
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 2 belong to other requests and go to the superclass.
        if (requestCode != 2) {
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        
        // An empty result array means the request was cancelled, so nothing is set; a grant
        // applies to the index saved in onContextItemSelected.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        	setWallpaper(selectedPhotoIndex);
        }
        // Ignore other permissions for now
    }
    
	private int columnWidth = 0;
	private int columnCount = 0;
	private int layoutMode = 1;
	int layoutId = -1;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		// Read from AppSettings only when layoutId has not been set already.
		if (layoutId == -1) layoutId = AppSettings.getLayoutId(this);
		setToolbarTitle(R.string.Gallery165106_activity_title);
		recyclerView = findViewById(R.id.recycler);
	    if (recyclerView != null) {
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Column width starts at a third of the shorter side, and the count is rounded up. The
	        // width is then spread back evenly over the columns. For a 1080x1920 portrait display:
	        // min(360, 640) = 360, 3 columns, 360 pixels each. For a 1920x1080 landscape display:
	        // 360, 5.33 rounded up to 6 columns, 1920 / 6 = 320 pixels each.
	        columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        columnCount = display.getWidth() / columnWidth;
	        if (columnCount < (double) display.getWidth() / columnWidth) ++columnCount;
	        columnWidth = display.getWidth() / columnCount;
	        // Item size does not depend on adapter contents, which lets RecyclerView skip some
	        // layout passes.
	        recyclerView.setHasFixedSize(true);
	        RecyclerView.LayoutManager manager;
	        // layoutMode starts at 1, so the grid manager with the computed column count is used
	        // unless the field is changed.
	        switch (layoutMode) {
	            case 0:
	                manager = new android.support.v7.widget.LinearLayoutManager(this);
	                break;
	            case 1:
	                manager = new android.support.v7.widget.GridLayoutManager(this, columnCount);
	                break;
	            default:
	                manager = new android.support.v7.widget.LinearLayoutManager(this);
	                break;
	        }
	        layoutManager = manager;
	        recyclerView.setLayoutManager(layoutManager);
	        // The adapter gets the final column width so thumbnails are square and fill each
	        // column.
	        adapter = new ThumbnailAdapter(this, columnWidth, this);
	        if (layoutMode == 1) {
		        // Spacing is added only in grid mode.
		        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	        }
	        recyclerView.setAdapter(adapter);
	    }
		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		// An ad is loaded into the content layout on creation, and again from onDelayedAdLoad.
		AdLoader.loadAd(this, contentLayout);
	}

    ThumbnailAdapter adapter;
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		// Runs the same ad load as onCreate into the same layout once the superclass's
		// delayed-load step is done.
		super.onDelayedAdLoad();
		final LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout);
	}
}
