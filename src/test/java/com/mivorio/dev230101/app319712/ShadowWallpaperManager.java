/*
 * Its annotated methods stand in for WallpaperManager's, and a set wallpaper lands in a static
 * field that tests can read back. The resetter clears it between tests.
 */
package com.mivorio.dev230101.app319712;

import android.app.WallpaperManager;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Replaces Robolectric's WallpaperManager shadow, which fails on SDK 35. The device it stands for
 * supports wallpapers and keeps the last one set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

	/**
	 * Null until setStream runs; static, so every WallpaperManager instance shares it.
	 */
	static byte[] wallpaper;

	@Resetter
	public static void reset() {
		wallpaper = null;
	}

	@Implementation
	protected boolean isWallpaperSupported() {
		return true;
	}

	@Implementation
	protected boolean isSetWallpaperAllowed() {
		return true;
	}

	@Implementation
	protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws Exception {
		wallpaper = FileAssetProviderTest.read(stream);
		// Gives a fixed id and ignores the crop hint, backup flag and target.
		return 1;
	}
}
