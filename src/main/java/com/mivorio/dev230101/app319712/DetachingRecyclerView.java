/*
 * A RecyclerView that, when it leaves its window, swaps its adapter for null with
 * removeAndRecycleExistingViews set, so the bound item views are removed and recycled rather than
 * kept.
 */
package com.mivorio.dev230101.app319712;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	
	public DetachingRecyclerView(Context context) {
		super(context);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		// The superclass detach runs first and the adapter is cleared after it, so a view attached
		// again shows no items until an adapter is set anew.
		super.onDetachedFromWindow();
		
		// Detach the adapter so its views are released with the window
		this.swapAdapter(null, true);
	}

}
