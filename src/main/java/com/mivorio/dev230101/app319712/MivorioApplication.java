/*
 * Publishes the running Application through a static field, so static helpers such as
 * DeviceCapabilities and WallpaperFallback can reach a Context without being passed one.
 */
package com.mivorio.dev230101.app319712;

import android.app.Application;

/**
 * The app's Application. It keeps the running instance so that static helpers can reach a Context.
 */
public class MivorioApplication extends Application {

	private static MivorioApplication instance;

	public static MivorioApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
