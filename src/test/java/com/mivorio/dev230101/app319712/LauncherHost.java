/*
 * Resolves the launcher entry, drives that activity through its startup, then reads the toolbar
 * title and, for each laid-out grid cell, waits through Idle for its thumbnail before printing the
 * file name and bitmap size. File names come from a string array resource, indexed by each cell's
 * adapter position.
 */
package com.mivorio.dev230101.app319712;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host of the start command (mvn -q test -Dtest=LauncherHost): under Robolectric it finds the
 * MAIN/LAUNCHER activity through the package manager as a phone's launcher does, starts it, and
 * prints what the screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package filter limits the match to this app's own launcher activity.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// If nothing matches, resolveActivity gives null and the test stops here with an
		// exception.
		ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// asSubclass throws if the resolved class is not an Activity; setup() carries the activity
		// through create, start and resume so its views exist.
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();

		System.out.println("Started " + launcher.name);
		System.out.println("Title: " + ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
		RecyclerView grid = screen.findViewById(R.id.recycler);
		String[] photos = screen.getResources().getStringArray(R.array.Gallery31972_photo_index_files);
		// getChildCount counts only the cells laid out on screen, not every adapter item.
		for (int i = 0; i < grid.getChildCount(); i++) {
			final ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
			Idle.until(() -> thumbnail.getDrawable() != null);
			BitmapDrawable photo = (BitmapDrawable) thumbnail.getDrawable();
			// The adapter position ties each view back to its photo entry; the printed number is
			// just the child index plus one.
			System.out.println("Photo " + (i + 1) + ": " + photos[grid.getChildAdapterPosition(grid.getChildAt(i))] + ", "
					+ photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
		}
	}
}
