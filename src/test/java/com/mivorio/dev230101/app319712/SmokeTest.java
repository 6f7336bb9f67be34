package com.mivorio.dev230101.app319712;

import static org.junit.Assert.*;

import android.app.WallpaperManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		Gallery31972 a = Robolectric.buildActivity(Gallery31972.class).setup().get();
		RecyclerView r = a.findViewById(R.id.recycler);
		System.out.println("children " + r.getChildCount() + " title " + a.getSupportActionBar().getTitle());
		System.out.println("unsupported " + DeviceCapabilities.isWallpaperUnsupported());
		WallpaperManager.getInstance(a).setStream(a.getAssets().open("Gallery31972/gallery_319712_230101_31972/lion_1.jpg"));
		System.out.println("wp " + ShadowWallpaperManager.wallpaper.length);
	}
}
