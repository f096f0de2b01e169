/*
 * Reads the photo's file name from a string-array resource, using the position passed in the
 * intent. It then decodes that asset on the main thread and shows it as the screen's only view.
 * Subclasses change the gallery by overriding the folder and array getters.
 */
package com.velvinia.salamjumaat;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Detail screen of Gallery165106: the photo at the "index_position" extra, full width. */
public class Gallery165106_Content extends AppCompatActivity {

	protected String getAssetFolder() {
		return "Gallery165106/gallery_0/";
	}

	protected int getPhotoFilesId() {
		return R.array.Gallery165106_photo_files;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView photo = new ImageView(this);
		photo.setAdjustViewBounds(true);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String[] fileNames = getResources().getStringArray(getPhotoFilesId());
		// A missing extra also gives -1. For example, index 1 picks fileNames[1], which is opened
		// as getAssetFolder() + that name.
		int index = getIntent().getIntExtra("index_position", -1);
		// A tap while the grid is rebinding passes -1: the screen then stays empty.
		if (index >= 0 && index < fileNames.length) {
			// try-with-resources closes the stream. If the asset can't be opened, the IOException
			// is printed and the view stays empty.
			try (InputStream input = getAssets().open(getAssetFolder() + fileNames[index])) {
				photo.setImageBitmap(BitmapFactory.decodeStream(input));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs in every case, so the screen opens even when the index is out of range or the load
		// failed.
		setContentView(photo);
	}
}
