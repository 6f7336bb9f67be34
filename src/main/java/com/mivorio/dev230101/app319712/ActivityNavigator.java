/*
 * Sends every screen start through one static call, which hands the intent straight to the given
 * activity.
 */
package com.mivorio.dev230101.app319712;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class ActivityNavigator {

	public static void startActivity(final Activity activity, final Intent intent) {
		activity.startActivity(intent);
	}
}
