/*
 * A ViewPager that adds only a package-visible field for a requested page. Both constructors pass
 * straight to ViewPager, so the pager can be built in code or inflated from XML.
 */
package com.mivorio.dev230101.app319712;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screen's pager of photos.
 */
public class PhotoViewPager extends ViewPager {

	/**
	 * A page asked for and not yet selected; cleared when a page is selected.
	 */
	Integer pendingSelection;

	public PhotoViewPager(final Context context) {
		super(context);
	}

	public PhotoViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
