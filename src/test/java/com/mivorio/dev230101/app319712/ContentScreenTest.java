/*
 * Drives the detail screen under Robolectric. Each test opens it at a photo index through the
 * index_position extra, acts on the pager, the options menu and the context menu, and then checks
 * pages, started intents and copied files. Pages are reached through the adapter's
 * fragmentsByPosition map, so only pages the pager has already built are visible to the tests. The
 * wallpaper tests register FilePathMediaStore so that the saved copies get media store ids 1, 2
 * and so on. destroyScreen relies on controller being set, which happens because every test calls
 * open first.
 */
package com.mivorio.dev230101.app319712;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {

	/**
	 * The asset folder of the photos, used in both provider URIs and direct asset reads.
	 */
	private static final String FOLDER = "Gallery31972/gallery_319712_230101_31972/";
	/**
	 * The one permission the wallpaper flow requests, in the array form the shadow records.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private ActivityController<Gallery31972_Content> controller;

	private Gallery31972_Content open(final int index) {
		Intent intent = new Intent().putExtra("index_position", index);
		// setup runs create, start, postCreate, resume and visible, so the pager and its first
		// pages exist when open returns.
		controller = Robolectric.buildActivity(Gallery31972_Content.class, intent).setup();
		return controller.get();
	}

	/**
	 * Destroys the screen so that Glide cancels the loads it still runs. Robolectric drops their
	 * results between tests, and the next test's load of the same photo would wait on them.
	 */
	@After
	public void destroyScreen() {
		controller.pause().stop().destroy();
	}

	private static View page(final Gallery31972_Content content, final int position) {
		// Calling get() on the map entry unwraps the stored reference. This assumes the page at
		// that position has already been created.
		return content.adapter.fragmentsByPosition.get(position).get().getView();
	}

	private static ContextMenu longPressPhoto(final Gallery31972_Content content) {
		// Builds the menu the way a long press would, by asking the current page's photo view to
		// fill it. This reaches the activity because PhotoViewerFragment registered the view for a
		// context menu.
		ContextMenu menu = new ContextMenuBuilder(content);
		page(content, content.pager.getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
		return menu;
	}

	private static void assertCaptions(final Gallery31972_Content content, final int visibility) {
		// When the screen opens at 1, positions 0 to 2 are all built, because the pager keeps one
		// page on each side of the current one.
		for (int position = 0; position < 3; position++) {
			assertEquals(visibility, page(content, position).findViewById(R.id.photo_title).getVisibility());
			assertEquals(visibility, page(content, position).findViewById(R.id.photo_caption).getVisibility());
		}
	}

	@Test
	public void opensAtTheGivenPhotoAndPagesOn() {
		Gallery31972_Content content = open(1);
		assertEquals("Lion Wallpapers", content.getSupportActionBar().getTitle());
		assertEquals(1, content.pager.getCurrentItem());
		assertEquals("Cubs at play", ((TextView) page(content, 1).findViewById(R.id.photo_title)).getText());
		assertEquals("Two cubs wrestle in the grass.", ((TextView) page(content, 1).findViewById(R.id.photo_caption)).getText());

		content.pager.setCurrentItem(2);
		// Idling the main looper lets the pager finish the page change before page 2 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Pride at dusk", ((TextView) page(content, 2).findViewById(R.id.photo_title)).getText());
	}

	@Test
	public void captionsHideOnEveryPageAndStayHiddenWhenRecreated() {
		Gallery31972_Content content = open(1);
		assertCaptions(content, View.VISIBLE);
		// One menu tap toggles the captions on every built page, not only on the current one.
		shadowOf(content).clickMenuItem(R.id.captions);
		assertCaptions(content, View.GONE);

		// recreate rebuilds the activity from saved state. The captions stay hidden because each
		// page keeps its flag in its arguments, which are saved with the fragment.
		controller.recreate();
		content = controller.get();
		assertCaptions(content, View.GONE);
		// A second tap after recreation shows the captions again, so the screen's toggle state
		// survived recreation too.
		shadowOf(content).clickMenuItem(R.id.captions);
		assertCaptions(content, View.VISIBLE);
	}

	@Test
	public void sharesTheCurrentPhotoFromTheToolbarAndTheContextMenu() {
		Gallery31972_Content content = open(2);
		Toolbar toolbar = content.findViewById(R.id.toolbar);
		ContextMenu menu = longPressPhoto(content);
		// Item 1 of the context menu is Share. Item 0, the wallpaper action, is used in the next
		// test.
		assertEquals("Share", menu.getItem(1).getTitle());
		// The toolbar action and the context menu run through the same loop, so they must produce
		// identical intents.
		Runnable[] shares = {() -> toolbar.getMenu().performIdentifierAction(R.id.share, 0), () -> content.onContextItemSelected(menu.getItem(1))};
		for (Runnable share : shares) {
			share.run();
			// The started intent carries the send intent in EXTRA_INTENT, the way a chooser does.
			Intent send = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			// The stream URI is the provider authority plus the asset path. Opening at index 2
			// gives lion_3, the third photo.
			assertEquals(Uri.parse("content://com.mivorio.dev230101.app319712.provider.FileAssetProvider/" + FOLDER + "lion_3.jpg"),
					send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void setsTheCurrentPhotoAsWallpaperFromTheMenuAndTheContextMenu() {
		Gallery31972_Content content = open(1);
		// Registered before any copy is made, so the two saved files become fake rows 1 and 2.
		FilePathMediaStore mediaStore = FilePathMediaStore.register();
		// Without the storage permission, the first menu tap only requests it.
		shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
		assertArrayEquals(STORAGE, shadowOf(content).getLastRequestedPermission().requestedPermissions);
		// Drops anything started so far, so getNextStartedActivity below sees only the attach
		// intents.
		shadowOf(content).clearNextStartedActivities();
		// The first run delivers the permission through the result callback with request code 2.
		// The second run finds the permission already held, so the context menu copies the photo
		// at once.
		Runnable[] grantedOrHeld = {() -> {
			shadowOf(content.getApplication()).grantPermissions(STORAGE);
			content.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		}, () -> content.onContextItemSelected(longPressPhoto(content).getItem(0))};

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lion Wallpapers");
		String[] names = {"wallpaper.jpg", "wallpaper1.jpg"};
		for (int i = 0; i < names.length; i++) {
			grantedOrHeld[i].run();
			// The second copy gets a numbered name because wallpaper.jpg already exists.
			File copy = new File(folder, names[i]);
			// Both copies have the byte length of the index 1 photo's asset.
			assertEquals(724, copy.length());
			assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(i));
			Intent attach = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			// The id at the end of the URI is the fake store's row number, 1 and then 2, in insert
			// order.
			assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), attach.getData());
		}
	}

	@Test
	public void withoutAnAppForAttachDataThePickerOrWallpaperManagerTakesThePhoto() throws Exception {
		Gallery31972_Content content = open(0);
		FilePathMediaStore.register();
		shadowOf(content.getApplication()).grantPermissions(STORAGE);
		// With checkActivities set, starting an intent that nothing resolves throws, so the screen
		// finds no app for ATTACH_DATA.
		shadowOf(content.getApplication()).checkActivities(true);

		shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
		// With no picker resolvable either, the photo's bytes go straight to WallpaperManager, and
		// ShadowWallpaperManager records them.
		assertArrayEquals(FileAssetProviderTest.read(content.getAssets().open(FOLDER + "lion_1.jpg")), ShadowWallpaperManager.wallpaper);
		// Two change broadcasts produce only one toast, so success is reported once per set.
		for (int i = 0; i < 2; i++) {
			content.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.wallpaper";
		picker.activityInfo.name = "WallpaperPicker";
		// Once an activity answers ACTION_SET_WALLPAPER, the same menu tap starts that picker
		// instead of writing the wallpaper directly.
		shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(content).getNextStartedActivity().getAction());
	}

	@Test
	public void glideDecodesThePhotoAsArgb8888() throws Exception {
		Gallery31972_Content content = open(0);
		final ImageView photo = page(content, 0).findViewById(R.id.photo);
		// Glide decodes off the main thread, so the test idles until Glide's drawable replaces the
		// placeholder.
		Idle.until(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
		// ARGB_8888 stores four bytes per pixel, including alpha.
		assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
	}

	@Test
	public void upStartsTheGrid() {
		Gallery31972_Content content = open(0);
		assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(content).clickMenuItem(android.R.id.home);
		// Up leads to the grid, the first listed parent that is not this screen.
		assertEquals(Gallery31972.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getsThePinnedDetailStyleInPlaceOfTheUnpinnedOne() {
		// Lists the style resources applied to the activity's theme.
		String themes = Arrays.toString(open(0).getTheme().getTheme());
		// The detail screen must carry the pinned overrides, and no Unpinned style, such as
		// getDetailOverridesResId returns, may remain in its theme.
		assertTrue(themes, themes.contains("style/DetailOverrides.PinnedNoImage"));
		assertFalse(themes, themes.contains("Unpinned"));
	}
}
