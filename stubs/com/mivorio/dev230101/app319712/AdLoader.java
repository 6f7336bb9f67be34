/*
 * Stand-in for the ad service, which this app does not include and cannot reach here: it loads no
 * ads and leaves the ad area empty.
 */
package com.mivorio.dev230101.app319712;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev230101.app319712.ads.AdPlacement;

public final class AdLoader {

	public static void loadAd(final Activity activity, final LinearLayout adLayout) {
	}

	public static void loadAd(final Activity activity, final LinearLayout adLayout, final AdPlacement placement) {
	}
}
