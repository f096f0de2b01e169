/*
 * Callback that receives the adapter position of a tapped photo.
 */
package com.velvinia.salamjumaat;

public interface OnPhotoClickListener {
	void onPhotoClicked(int position);
}
