package com.mivorio.dev230101.app319712;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces Robolectric's WallpaperManager shadow, which fails on SDK 35 (WallpaperManager's static
 * initializer needs a class android-all lacks). It keeps the last wallpaper set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

	static byte[] wallpaper;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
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
	protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = stream.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, read);
		}
		wallpaper = bytes.toByteArray();
		return 1;
	}
}
