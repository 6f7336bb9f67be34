/*
 * Shows the app's bundled photos in a swipeable pager, each page a PhotoViewerFragment built from
 * three string-array resources (files, titles, captions) that share one position index. One
 * captionsVisible flag is saved across recreation and pushed into pages as they scroll, are
 * selected or are toggled from the options menu. Share and set-as-wallpaper actions from both the
 * options menu and the context menu turn the current page into an asset path. Sharing points at
 * that asset through a content URI, while the wallpaper path passes a storage-permission check,
 * copies the asset into public Pictures storage, registers it with the media store and offers an
 * attach-data chooser, else writes the asset stream directly. A wallpaper-changed receiver,
 * registered in onCreate and unregistered in onDestroy, confirms a direct write with a toast.
 */
package com.mivorio.dev230101.app319712;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev230101.app319712.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery31972_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
	{
	PhotoViewPager pager;
	PhotoPagerAdapter adapter;
	int pendingIndex = -1;
	/**
	 * When true, onCreate moves the pager to the page named by the "index_position" extra.
	 */
	private boolean readIndexFromIntent = true;
	/**
	 * Evaluated once, when the activity object is constructed; when false, the wallpaper options
	 * item is removed and no wallpaper context item is added.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean defaultCaptionState = true;
	/**
	 * Final, so the same instance registered in onCreate is the one unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on IOException or when the
	 * receiver reports a change, so the success toast follows a write made here rather than every
	 * wallpaper change.
	 */
	private boolean wallpaperSetPending = false;
	private int storagePermissionRequestCode;
	/**
	 * Read by getItem for newly built pages and pushed into pages that already exist; saved under
	 * CAPTION_STATE_KEY.
	 */
	private boolean captionsVisible = defaultCaptionState;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
	/**
	 * Stays null until onCreate; each page fragment receives it from getItem.
	 */
	private ImageCache imageCache = null;

	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery31972_activity_title);
		if (savedInstanceState != null)
			{
			// A bundle without the key falls back to defaultCaptionState.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, defaultCaptionState);
			}
		else
			{
			captionsVisible = defaultCaptionState;
			}

		// Fetched before the adapter is attached so pages created through getItem receive the
		// cache rather than null.
		imageCache = ImageCache.getInstance(this);

		// Any wallpaper change fires this broadcast; the receiver uses wallpaperSetPending to
		// decide whether to react.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// set the ViewPager margins based on the translated pixel value of 16dp
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (readIndexFromIntent)
			{
			// -1 marks a missing extra, which leaves the pager on its first page; an extra of 3
			// jumps straight to the fourth photo with no scroll animation.
			int itemIndexViewPosition = -1;
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null)
				{
				itemIndexViewPosition = extras.getInt("index_position", -1);
				}
			if (itemIndexViewPosition != -1)
				{
				pager.setCurrentItem(itemIndexViewPosition, false);
				}
			}

		// The same call runs again from onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
		}

	@Override
	protected void onStart()
		{
		super.onStart();
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		}

	@Override
	protected void onStop()
		{
		super.onStop();
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
		}

	@Override
	protected void setContentView()
		{
		setContentView(R.layout.photo_main);
		}

	@Override
	protected int getDetailOverridesResId()
		{
		// Unpinned detail styles are swapped for their pinned counterparts; any other id passes
		// through unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			resId = R.style.DetailOverrides_PinnedNoImage;
		return resId;
		}

	@Override
	protected boolean getHandleCustomWindowColor()
		{
		return false;
		}

	public String[] getParentClassNamesArray()
		{
		return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected boolean isDetailActivity()
		{
		return true;
		}

	@Override
	protected boolean isToolbarEnabled()
		{
		return true;
		}

	protected boolean isParentReachable()
		{
		// True only when the theme helper reports the "material" style for this activity.
		return themeHelper.isStyle(this, "material");
		}

	@Override
	public void onDelayedAdLoad()
		{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
		}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		// During a swipe both the page at position and the next one are on screen, so both get the
		// caption state; with 10 pages and position 9, index 10 fails the bounds check in
		// updatePhotoFragment and is skipped.
		updatePhotoFragment(position, captionsVisible, false);
		updatePhotoFragment(position + 1, captionsVisible, false);
		}

	@Override
	public void onPageScrollStateChanged(int state)
		{
		}

	@Override
	public void onPageSelected(int position)
		{
		// A finished selection clears pager.pendingSelection before the new page receives the
		// caption state.
		pager.pendingSelection = null;
		updatePhotoFragment(position, captionsVisible, false);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
			{
			// The caption toggle is offered only while captions start out visible.
			if (!defaultCaptionState)
				{
				menu.removeItem(R.id.captions);
				}
			if (!wallpaperEnabled)
				{
				menu.removeItem(R.id.set_as_wallpaper);
				}
			}
		if (shareEnabled)
			{
			// Added in code rather than in the menu resource, and pinned to the action bar with an
			// icon.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null)
				{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}

		return super.onCreateOptionsMenu(menu);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		switch (item.getItemId())
			{
			case R.id.captions:
				{
				// The current page is updated with a fade-in while the other live pages are
				// updated without one; pages never built or already collected have no reference
				// and are skipped, and pages built later pick the flag up through getItem.
				captionsVisible = !captionsVisible;
				int currentPosition = pager.getCurrentItem();
				// update the fragment at the current position with an "update self" call
				updatePhotoFragment(currentPosition, captionsVisible, true);
				// update the other instantiated pager fragments without any self-update calls
				for (int i = 0; i < adapter.getCount(); i++)
					{
					Fragment pageFragment = null;
					WeakReference<Fragment> reference = adapter.fragmentsByPosition.get(i);
					if (reference != null)
						{
						pageFragment = reference.get();
						}
					PhotoViewerFragment fragment = (PhotoViewerFragment)pageFragment;
					if (i != currentPosition)
						{
						if (fragment != null)
							{
							fragment.updateCaptions(captionsVisible, false);
							}
						}
					}
				return true;
				}
			case R.id.set_as_wallpaper:
				{
				// When permission is already held this sets the wallpaper at once; otherwise
				// setAsWallpaper runs from onRequestPermissionsResult after a grant.
				ensureStoragePermission();
				return true;
				}
			case R.id.share:
				{
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				startActivity(shareIntent);
				return true;
				}
			default:
				return super.onOptionsItemSelected(item);
			}
		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			{
			// All context items share item id 0, so onContextItemSelected tells them apart by
			// group id alone.
			menu.add(WALLPAPER_MENU_GROUP_ID, 0, 0, R.string.photo_context_menu_wallpaper);
			}
		if (shareEnabled)
			{
			menu.add(SHARE_MENU_GROUP_ID, 0, 0, R.string.photo_context_menu_share);
			}
		}

	@Override
	public boolean onContextItemSelected(MenuItem item)
		{
		// If there is a currently selected photo...
		int currentItemIndex = pager.getCurrentItem();
		if (currentItemIndex != -1)
			{
			switch (item.getGroupId())
				{
				case WALLPAPER_MENU_GROUP_ID:
					{
					if (wallpaperEnabled)
						{
						ensureStoragePermission();
						}
					return true;
					}
				case 2:
					{
					// group 2 is consumed without an action
					return true;
					}
				case SHARE_MENU_GROUP_ID:
					{
					if (shareEnabled)
						{
						Intent shareIntent = createShareIntent(currentItemIndex);
						if (shareIntent != null)
							{
							startActivity(shareIntent);
							}
						}
					return true;
					}
				default:
					return super.onContextItemSelected(item);
				}
			}

		return super.onContextItemSelected(item);
		}

	public void onBackPressed()
		{
		super.onBackPressed();
		}

	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		if (outState != null)
			{
			outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
			}
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		if (savedInstanceState != null)
			{
			// Read before super so the field already holds the saved value while super restores
			// the rest of the state.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
			}
		super.onRestoreInstanceState(savedInstanceState);
		}

	protected String getActivityTitleForAnalytics()
		{
		return getString(R.string.Gallery31972_activity_title);
		}

	protected String getActivityTypeForAnalytics()
		{
		return "Photo";
		}

	private void updatePhotoFragment(int pagerFragmentIndex, boolean captionsVisible, boolean fadeInImage)
		{
		// Guards against negative and past-the-end indexes, such as position + 1 from
		// onPageScrolled on the last page.
		if (pagerFragmentIndex >= 0 && pagerFragmentIndex < adapter.getCount())
			{
			// instantiateItem returns the page's existing fragment or builds one through getItem,
			// and records it in fragmentsByPosition.
			PhotoViewerFragment viewerFragment = (PhotoViewerFragment)adapter.instantiateItem(pager, pagerFragmentIndex);
			if (viewerFragment != null)
				{
				viewerFragment.updateCaptions(captionsVisible, fadeInImage);
				}
			}
		}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
		{
		/**
		 * Weak references keyed by page position, so fragments released by the state adapter can
		 * still be collected; destroyItem clears an entry's referent but leaves its key.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm)
			{
			super(fm);
			}

		@Override
		public int getCount()
			{
			// The page count comes from the files array alone; getItem indexes titles and captions
			// with the same position, so those arrays need at least as many entries.
			return getResources().getStringArray(R.array.Gallery31972_photo_files).length;
			}

		@Override
		public Fragment getItem(int position)
			{
			Resources res = getResources();
			if (res != null)
				{
				String[] photoFiles = res.getStringArray(R.array.Gallery31972_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery31972_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery31972_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null)
					{
					// This prefix must match the one in getPhotoPath, since the pager and the
					// share and wallpaper actions reach the same asset through it.
					String folderPath = "Gallery31972/gallery_319712_230101_31972/";
					return PhotoViewerFragment.newInstance(folderPath + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
					}
				}
			return null;
			}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
			{
			super.destroyItem(container, position, object);
			// Clearing the reference makes the caption loop in onOptionsItemSelected skip a
			// destroyed page.
			WeakReference<Fragment> wr = fragmentsByPosition.get(position);
			if (wr != null)
				{
				wr.clear();
				}
			}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
			{
			Object object = super.instantiateItem(container, position);
			if (object != null)
				{
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				// Any older reference for this position is cleared and replaced by one to the
				// fragment now shown.
				WeakReference<Fragment> wr = fragmentsByPosition.get(position);
				if (wr != null)
					{
					wr.clear();
					}
				fragmentsByPosition.put(position, new WeakReference<>(fragment));
				}
			return object;
			}
		}

	private String getPhotoPath(int itemIndexViewPosition)
		{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery31972_photo_files);
		// Out-of-range indexes give an empty string; index 2 with file "c.jpg" gives the folder
		// prefix followed by "c.jpg".
		if (itemIndexViewPosition >= 0 && itemIndexViewPosition < photoFiles.length)
			{
			if (photoFiles[itemIndexViewPosition] != "")
				{
				String folderPath = "Gallery31972/gallery_319712_230101_31972/";
				return folderPath + photoFiles[itemIndexViewPosition];
				}
			}
		return "";
		}

	private Intent createShareIntent(int currentPosition)
		{
		Intent intent = null;
		if (shareEnabled)
			{
			// Builds a JPEG send intent whose EXTRA_STREAM is a content URI for the asset, wrapped
			// in a chooser; it returns null when sharing is disabled or the page has no path.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String photoPath = getPhotoPath(currentPosition);
			if (photoPath != "")
				{
				// the photo is shared through the app's asset content provider
				String uriText = "content://com.mivorio.dev230101.app319712.provider.FileAssetProvider/" + photoPath;
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriText));
				}
			else
				{
				intent = null;
				}
			if (intent != null)
				{
				intent = Intent.createChooser(intent, getString(R.string.share_using));
				}
			}
		return intent;
		}

	private void setAsWallpaper(int currentPosition)
		{
		// From Gingerbread on, or with the fallback enabled, the asset is copied to the gallery
		// and offered through an attach-data chooser; older builds stream the asset straight into
		// WallpaperManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isEnabled())
			{
			if (wallpaperEnabled)
				{
				String photoPath = getPhotoPath(currentPosition);
				if (photoPath != "")
					{
					Uri photoUri = copyPhotoToGallery(currentPosition, wallpaperEnabled);
					File file = new File(photoUri.getPath());
					String filePath = file.getAbsolutePath();
					// Looks for a media-store row whose DATA column equals the copied file's path;
					// a match of id 42 yields the images content URI with "/42" appended.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
					if (cursor != null && cursor.moveToFirst())
						{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
					else if (file.exists())
						{
						// With no row yet but the file present, a new row is inserted for it; with
						// neither, photoUri becomes null and no chooser is offered.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					else
						{
						photoUri = null;
						}
					if (cursor != null)
						{
						cursor.close();
						}
					if (photoUri != null)
						{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(photoUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the app chosen by the user open the media-store URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
							{
							startActivity(chooser);
							}
						catch (ActivityNotFoundException e)
							{
							// When no activity can take the chooser, a fallback screen is shown if
							// available, otherwise the asset is written directly.
							if (WallpaperFallback.isAvailable())
								{
								WallpaperFallback.show(this);
								}
							else
								{
								try
									{
									if (photoPath != "")
										{
										try
											{
											// Set before the write so the wallpaper-changed
											// broadcast it causes produces the success toast.
											wallpaperSetPending = true;
											InputStream is = getResources().getAssets().open(photoPath);
											WallpaperManager mgr = WallpaperManager.getInstance(this);
											mgr.setStream(is);
											is.close();
											}
										catch (IOException exception)
											{
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
								catch (NullPointerException exception)
									{
									}
								}
							}
						}
					}
				}
			}
		else
			{
			if (wallpaperEnabled)
				{
				String photoPath = getPhotoPath(currentPosition);
				if (photoPath != "")
					{
					try
						{
						// Same direct write as the fallback above, with the same pending-flag
						// handling.
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
						WallpaperManager mgr = WallpaperManager.getInstance(this);
						mgr.setStream(is);
						is.close();
						}
					catch (IOException exception)
						{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}

	private Uri copyPhotoToGallery(int currentPosition, boolean forWallpaper)
		{
		String assetPath = getPhotoPath(currentPosition);
		if (assetPath != "")
			{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null)
				{
				File photoDirectory = null;
				File photoFile = null;
				String assetFileName = assetUri.getLastPathSegment();
				// Takes everything from the last dot, so "a.jpg" gives ".jpg"; the wallpaper copy
				// is then named "wallpaper.jpg" or a numbered variant.
				String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
				String fileNameBase;
				if (forWallpaper)
					{
					if (assetFileName != null && !"".equals(assetFileName))
						{
						extension = assetFileName.substring(assetFileName.lastIndexOf("."));
						}
					else
						{
						extension = ".jpg";
						}
					fileNameBase = "wallpaper";
					}
				else
					{
					if (assetFileName == null || "".equals(assetFileName))
						{
						assetFileName = "image";
						extension = ".jpg";
						}
					fileNameBase = assetFileName;
					}
				// Builds before Froyo lack getExternalStoragePublicDirectory, so the Pictures path
				// is assembled by hand.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
					{
					photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lion Wallpapers");
					}
				else
					{
					photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Lion Wallpapers");
					}
				if (!photoDirectory.exists())
					{
					photoDirectory.mkdirs();
					}
				String filePath = photoDirectory.getAbsolutePath();
				if (filePath != null)
					{
					filePath = uniqueFilePath(filePath, fileNameBase, extension);
					}
				Uri photoUri = null;
				if (filePath != null)
					{
					photoUri = Uri.parse(filePath);
					if (photoUri != null)
						{
						photoFile = new File(photoUri.getPath());
						}
					}
				if (photoFile != null)
					{
					try
						{
						copyAssetToFile(getResources().getAssets().openFd(assetPath), photoFile);
						// The scan broadcast lets the media store index the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
						}
					catch (IOException exception)
						{
						// A failed copy is logged and its partial file removed, so the caller finds
						// no file to offer.
						exception.printStackTrace();
						photoFile.delete();
						}
					}
				return photoUri;
				}
			}
		return null;
		}

	private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException
		{
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try
			{
			// Copies in 8192-byte chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(outputFile));
			for (int len; (len = input.read(buffer)) != -1; )
				{
				output.write(buffer, 0, len);
				}
			}
		catch (IOException exception)
			{
			exception.printStackTrace();
			throw exception;
			}
		finally
			{
			// Both streams are closed whether or not the copy threw; a failure while closing is
			// logged and rethrown to the caller.
			try
				{
				if (input != null)
					{
					input.close();
					}
				if (output != null)
					{
					output.close();
					}
				}
			catch (IOException exception)
				{
				exception.printStackTrace();
				throw exception;
				}
			}
		}

	private static String uniqueFilePath(String parentPath, String fileNameBase, String extension)
		{
		String fileName = fileNameBase + extension;
		File file = new File(parentPath, fileName);
		// Appends a rising number until a name is free: with "wallpaper.jpg" and "wallpaper1.jpg"
		// present the result ends in "wallpaper2.jpg".
		for (int index = 0; file.exists(); )
			{
			fileName = fileNameBase + (++index) + extension;
			file = new File(parentPath, fileName);
			}
		return "file://" + parentPath + File.separator + fileName;
		}

	private final class WallpaperSetReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive(Context context, Intent intent)
			{
			// A wallpaper change made while no direct write is pending produces no toast.
			if (wallpaperSetPending)
				{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
				}
			}
		}

	private void ensureStoragePermission()
		{
		// The request made from the dialog lands in the same result case as the direct request.
		storagePermissionRequestCode = WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE;
		// A held permission leads straight to setAsWallpaper; otherwise the request goes through a
		// rationale dialog or directly, and both arrive in onRequestPermissionsResult under the
		// same code.
		int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED)
			{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
					public void onClick(DialogInterface dialog, int which)
						{
						switch (which)
							{
							// Any other button dismisses the dialog without requesting.
							case DialogInterface.BUTTON_POSITIVE:
								{
								ActivityCompat.requestPermissions(Gallery31972_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
								break;
								}
							}
						}
					};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Yes", listener).setNegativeButton("No", listener).create().show();
				}
			else
				{
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE);
				}
			}
		else
			{
			setAsWallpaper(pager.getCurrentItem());
			}
		}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
		{
		switch (requestCode)
			{
			case WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE:
				{
				// An empty result array, as from a cancelled request, leaves the wallpaper unset.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
					// Uses the page shown when the result arrives.
					setAsWallpaper(pager.getCurrentItem());
					}
				break;
				}
			default:
				{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}

	private static final String CAPTION_STATE_KEY = "CaptionState";
	/**
	 * Context group ids 1 and 3 map to wallpaper and share; group 2 is consumed with no action.
	 */
	private static final int WALLPAPER_MENU_GROUP_ID = 1;
	private static final int SHARE_MENU_GROUP_ID = 3;
	/**
	 * Permission request codes are separate from menu group ids, so sharing the value 2 with a
	 * group id causes no clash.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE = 2;
	}
