/*
 * Decides whether the app may send the user to the system wallpaper picker, and opens it.
 * isAvailable checks that an activity resolves the intent. show does no such check itself.
 */
package com.mivorio.dev230101.app319712;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The system's wallpaper picker, offered when no app takes ACTION_ATTACH_DATA.
 */
public final class WallpaperFallback {

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * True when the fallback is enabled and some activity answers ACTION_SET_WALLPAPER.
	 */
	public static boolean isAvailable() {
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
		// startActivity can launch.
		return isEnabled() && MivorioApplication.getInstance().getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	public static void show(final Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
