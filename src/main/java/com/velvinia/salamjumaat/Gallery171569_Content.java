/*
 * Reuses the parent's detail screen, changing only the asset folder and the file-name array.
 */
package com.velvinia.salamjumaat;

/** Detail screen of Gallery171569. */
public class Gallery171569_Content extends Gallery165106_Content {

	@Override
	protected String getAssetFolder() {
		return "Gallery171569/gallery_1/";
	}

	@Override
	protected int getPhotoFilesId() {
		return R.array.Gallery171569_photo_files;
	}
}
