/*
 * Repeatedly advances the Robolectric main looper and sleeps 10 ms between checks of the
 * condition, for at most 500 rounds.
 */
package com.mivorio.dev230101.app319712;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background threads (AsyncTask, Glide) work, until the
 * condition holds or five seconds pass.
 */
final class Idle {

	static void until(final BooleanSupplier condition) throws InterruptedException {
		// This ends quietly after 500 rounds even if the condition is still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
