/*
 * Reads the theme resource the manifest sets on the application element, which is 0 when none is
 * set.
 */
package com.mivorio.dev230101.app319712;

import android.content.Context;

/**
 * Tells which theme the app runs under.
 */
public final class ThemeResolver {

	/**
	 * The theme the manifest gives the application.
	 */
	public static int getThemeResId(final Context context) {
		return context.getApplicationInfo().theme;
	}
}
