/*
 * Asks WallpaperManager, through the application instance set in its onCreate, whether this device
 * blocks setting a wallpaper.
 */
package com.mivorio.dev230101.app319712;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets the app do.
 */
public final class DeviceCapabilities {

	/**
	 * True where WallpaperManager says the device has no wallpaper or the user may not set one.
	 */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		// Each check runs only on the API level that has its call, so below M neither runs and the
		// result is false.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
	}
}
