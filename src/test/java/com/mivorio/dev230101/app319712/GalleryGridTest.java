/*
 * Drives the photo grid under Robolectric. The field initializers build a resumed activity for
 * each test. The tests check the column count and thumbnail sizes, release of the adapter on
 * destroy, a tap into the detail screen, the long-press menu, sharing through the file provider,
 * and the wallpaper flow: permission, then copy, then attach.
 */
package com.mivorio.dev230101.app319712;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

	/**
	 * JUnit creates a new test instance per test method, so every test gets a fresh activity.
	 */
	private final ActivityController<Gallery31972> controller = Robolectric.buildActivity(Gallery31972.class).setup();
	private final Gallery31972 grid = controller.get();
	private final RecyclerView recycler = grid.findViewById(R.id.recycler);

	private ContextMenu longPress(final int position) {
		ContextMenu menu = new ContextMenuBuilder(grid);
		// Child i stands for adapter position i because all three photos fit on screen at once.
		recycler.getChildAt(position).createContextMenu(menu);
		return menu;
	}

	@Test
	public void showsEachPhotoInColumnsWorkedOutFromTheDisplay() throws Exception {
		assertEquals("Lion Wallpapers", grid.getSupportActionBar().getTitle());
		assertEquals(3, recycler.getChildCount());
		// 320 px wide: a third is 106, which leaves a remainder, so 4 columns of 80
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		// Expected pixel sizes of the decoded thumbnails as width then height: landscape,
		// portrait, landscape.
		int[][] sizes = {{96, 64}, {64, 96}, {120, 80}};
		for (int i = 0; i < sizes.length; i++) {
			final ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
			// ThumbnailLoadTask sets the drawable only after its background decode, so the test
			// idles until the drawable appears.
			Idle.until(() -> thumbnail.getDrawable() != null);
			Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			assertArrayEquals(sizes[i], new int[] {bitmap.getWidth(), bitmap.getHeight()});
			// Every cell is one column wide, whatever the bitmap's shape.
			assertEquals(80, thumbnail.getLayoutParams().width);
		}
	}

	@Test
	public void theGridLetsGoOfItsAdapterWithTheWindow() {
		controller.pause().stop().destroy();
		// After destroy the RecyclerView must no longer hold an adapter.
		assertNull(recycler.getAdapter());
	}

	@Test
	public void tapOpensTheDetailScreenAtThatPhoto() {
		recycler.getChildAt(2).performClick();
		Intent started = shadowOf(grid).getNextStartedActivity();
		assertEquals(Gallery31972_Content.class.getName(), started.getComponent().getClassName());
		// Position 2 arrives as the detail screen's starting index. The -1 default would expose a
		// missing extra.
		assertEquals(2, started.getIntExtra("index_position", -1));
	}

	@Test
	public void longPressOffersWallpaperAndShare() {
		ContextMenuBuilder menu = (ContextMenuBuilder) longPress(1);
		assertEquals("Photo", menu.getHeaderTitle());
		// Exactly two items, wallpaper at 0 and share at 1, the order the other tests rely on.
		assertEquals(2, menu.size());
		assertEquals("Set as wallpaper", menu.getItem(0).getTitle());
		assertEquals("Share", menu.getItem(1).getTitle());
	}

	@Test
	public void shareSendsThePhotoThroughTheProvider() {
		grid.onContextItemSelected(longPress(1).getItem(1));
		// Share wraps the send intent in a chooser.
		Intent chooser = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// A long press on position 1 shares lion_2, the second photo.
		assertEquals(Uri.parse("content://com.mivorio.dev230101.app319712.provider.FileAssetProvider/"
				+ "Gallery31972/gallery_319712_230101_31972/lion_2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersIt() {
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ShadowActivity shadow = shadowOf(grid);
		// Forcing the rationale makes the grid show its explanation dialog before it requests the
		// permission.
		shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
		grid.onContextItemSelected(longPress(0).getItem(0));
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(grid.getString(R.string.file_save_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText());
		// Only the dialog's positive button leads on to the actual permission request.
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(storage, shadow.getLastRequestedPermission().requestedPermissions);
		// Request code 2 is the code the results below are delivered with.
		assertEquals(2, shadow.getLastRequestedPermission().requestCode);
		shadow.clearNextStartedActivities();

		grid.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
		// A denial starts no activity at all.
		assertNull(shadow.getNextStartedActivity());

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lion Wallpapers");
		// Registered after the denial and before any copy, so the fake ids start at 1 with the
		// first copy.
		FilePathMediaStore mediaStore = FilePathMediaStore.register();
		String[] names = {"wallpaper.jpg", "wallpaper1.jpg"};
		for (int i = 0; i < names.length; i++) {
			File copy = new File(folder, names[i]);
			if (i == 0) {
				// The first pass copies from the permission result. The grant is then recorded, so
				// the second pass finds the permission held and copies straight from the menu.
				grid.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
				shadowOf(grid.getApplication()).grantPermissions(storage);
			} else {
				grid.onContextItemSelected(longPress(0).getItem(0));
			}
			// Both copies have the byte length of the first photo's asset, which is saved under a
			// new name the second time.
			assertEquals(725, copy.length());
			assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(i));
			Intent chooser = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), attach.getData());
			// The attach intent grants whichever app receives it read access to the media store
			// URI.
			assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		}
	}
}
