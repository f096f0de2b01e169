/*
 * Spaces grid cells evenly by converting a dp spacing to pixels once, in the constructor.
 */
package com.velvinia.salamjumaat;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts half the spacing on every side of each cell, so neighbouring cells are the whole spacing apart. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	public GridSpacingDecoration(Context context, float spacingDp) {
		float spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
		// For example, 4 dp at density 2 gives 8 px and a half of 4, so neighbouring cells are 4 +
		// 4 = 8 px apart. The grid's outer edge gets only 4 px. Rounding can shift the gap: 3 dp
		// at 1.5 gives 4.5 px, half 2.25, rounded to 2, so the gap is 4 px.
		halfSpacing = Math.round(spacingPx / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
