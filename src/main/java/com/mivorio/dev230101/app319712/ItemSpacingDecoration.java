/*
 * Gives every RecyclerView item the same inset on all four sides, converted from dp to pixels
 * once, at construction.
 */
package com.mivorio.dev230101.app319712;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given number of dp free on every side of each item.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;

	public ItemSpacingDecoration(final Context context, final float dp) {
		// The cast truncates. At density 1.5, 4 dp becomes 6 px; at density 1, 4.5 dp becomes 4
		// px.
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
		// Neighbouring items each add their own inset, so the gap between two items is twice the
		// spacing.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
