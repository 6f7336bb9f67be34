/*
 * An activity that shows a grid of photo thumbnails drawn from one asset folder. Tapping a cell
 * opens a detail activity with the cell's position, and a long press offers a context menu to
 * share the photo or set it as wallpaper. Sharing sends a content URI whose path is the asset
 * path. Setting a wallpaper may first request storage permission, resuming in
 * onRequestPermissionsResult through selectedIndex. It then copies the asset into the public
 * Pictures folder, registers the copy with MediaStore and offers a "set as" chooser, falling back
 * to WallpaperManager when needed. wallpaperSetPending ties direct wallpaper writes to the
 * WALLPAPER_CHANGED receiver, which shows a success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery31972 extends MivorioActivity implements PhotoClickListener {
	
	/**
	 * Both flags are static because the static nested view holder reads them; wallpaperEnabled is
	 * fixed once, when the class loads, from the device check.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	
	/**
	 * Keeps the chosen position while a permission request is in flight, so
	 * onRequestPermissionsResult can set the wallpaper for the same photo.
	 */
	private int selectedIndex;
	/**
	 * Given to the explanation dialog's request; onRequestPermissionsResult handles only code 2,
	 * the value stored here before the dialog appears.
	 */
	int permissionRequestCode;
	
	/**
	 * -1 means not yet resolved; onCreate fills it in once from ThemeResolver.
	 */
	int themeResId = -1;
	PhotoAdapter adapter;
	
	/**
	 * Shared by all instances; isParentReachable asks it whether the current style is "material".
	 */
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	private final static int LAYOUTMODE_LIST = 0;
	private final static int LAYOUTMODE_TABLE = 1;	
		
	private int cachedIndex = -1;		
	/**
	 * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast, so the receiver's success toast follows this activity's own writes; a failed
	 * write clears it.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	
	/**
	 * Set in onCreate from the display size before the adapter is built; every view holder sizes
	 * its thumbnail from it.
	 */
	private int thumbnailSize = 0; // Do not change or adjust this variable. It is driven by logic in the activity
	private int columnCount = 0; // Do not change or adjust this variable. It is driven by logic in the activity
	private int layoutMode = LAYOUTMODE_TABLE; //Logic currently only supports layout types of "Photo Index Grid"

	/**
	 * Supplies one grid cell per entry of the photo index string array and binds each cell from
	 * the shared ImageCache, passing it a load task for the cell's asset.
	 */
	public final static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailViewHolder> {

		public final static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
				ImageView thumbnail = null;
				
				private PhotoClickListener clickListener;
					
				/**
				 * Clicks are always wired, but the context menu is attached only when at least one
				 * of sharing or wallpaper is enabled, so a long press with both disabled shows
				 * nothing.
				 */
				public ThumbnailViewHolder(View v, int thumbSize, PhotoClickListener clickListener) {
					super(v);
					
					this.clickListener = clickListener;
					
					v.setOnClickListener(this);				
					
					if (wallpaperEnabled || shareEnabled) {
						v.setOnCreateContextMenuListener(this);
						
					}
					thumbnail = v.findViewById(R.id.thumbnail);
					if (thumbnail != null) {
						// The thumbnail becomes a thumbSize-by-thumbSize square, so every cell in
						// the grid has the same size.
						thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
					}
				}
	
				@Override
				public final void onClick(View view) {					
					if (this.clickListener != null) {
						// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item
						// is being removed or laid out; the value is passed on unchanged.
						int index = getAdapterPosition();
						this.clickListener.onPhotoClick(index);
					}
				}
	
				@Override
				public final void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
					// The item id carries the adapter position and the group picks the action: 1
					// is wallpaper, 3 is share. onContextItemSelected relies on both and skips ids
					// of NO_POSITION.
					int index = getAdapterPosition();
					menu.setHeaderTitle(R.string.photo_context_menu_title);					
					
					if (wallpaperEnabled) {
						menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
					}
					if (shareEnabled) {
						menu.add(3, index, 0, R.string.photo_context_menu_share);
					}
				}
			}
	
		/**
		 * Taken from ImageCache.getInstance, so the cache is shared, and drawables loaded for one
		 * cell can serve later binds of the same asset.
		 */
		private ImageCache imageCache = null;
		
		private final LayoutInflater inflater;
		
		Resources resources;
		
		String[] photoFiles;
		
		private int thumbnailSize;
		
		private PhotoClickListener clickListener;
		
		/**
		 * Field initializers run before the constructor body, so this id is already set when the
		 * constructor reads the array.
		 */
		int photoFilesArrayId = R.array.Gallery31972_photo_index_files;
		
		public PhotoAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener) { 
			inflater = LayoutInflater.from(context);
			
			imageCache = ImageCache.getInstance(context);
			
			resources = context.getResources();
			photoFiles = resources.getStringArray(this.photoFilesArrayId);
			
			this.thumbnailSize = thumbnailSize;
			
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
				
		@Override
		public final void onBindViewHolder(PhotoAdapter.ThumbnailViewHolder thumbnailHolder, int position) {
			if ((thumbnailHolder == null) || (thumbnailHolder.thumbnail == null)) {
				return;
			}
			
			// Uses the same folder prefix as getPhotoPath, so the thumbnail and the copied or
			// shared file come from one asset folder.
			String assetName = "Gallery31972/gallery_319712_230101_31972/" + photoFiles[position];
			
			ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, assetName);
			
			// The tag records which asset the view is waiting for; it is cleared at once when the
			// cache already holds the drawable, and stays set when getDrawable returns null and
			// the task is left to the cache.
			thumbnailHolder.thumbnail.setTag(assetName);
	        BitmapDrawable drawable = this.imageCache.getDrawable(assetName, task);
			
			if (drawable != null) {
				thumbnailHolder.thumbnail.setImageDrawable(drawable);
				thumbnailHolder.thumbnail.setTag(null);
			}
		} 

		@Override
		public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
								   .inflate(R.layout.index_grid_entry, parent, false);
			
			// Every holder gets the adapter's thumbnail size and click listener, so all cells
			// match in size and report to the activity.
			return new ThumbnailViewHolder(v, thumbnailSize, clickListener);
		}
	}
	
	/**
	 * Like the other lifecycle and menu overrides here, this only delegates to the superclass;
	 * declaring it final keeps subclasses from changing it.
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group
		// chooses the action.
		int index = item.getItemId();
		if (index != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						// Both the code and the position are stored before any permission check,
						// because the grant arrives later in onRequestPermissionsResult.
						permissionRequestCode = 2;		
						selectedIndex = index;

						// Without storage permission, the user is shown an explanation dialog
						// first when the system advises one, otherwise asked directly; in both
						// cases the wallpaper is set later, from onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String message = this.getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which){
										case DialogInterface.BUTTON_POSITIVE:

											// Show the standard system file save permission request
											ActivityCompat.requestPermissions(Gallery31972.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

											break;

										case DialogInterface.BUTTON_NEGATIVE:
											//No button clicked
											break;
										}
									}
								};


								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(message)
										.setPositiveButton("Yes", onClick)
										.setNegativeButton("No", onClick)
										.create().show();

							} else {

								ActivityCompat.requestPermissions(Gallery31972.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}

							return true;
						}
						// With permission already granted, the wallpaper is set at once, in this
						// same call.
						setAsWallpaper(selectedIndex);
					}
					return true;
				// Group 2 is never added to the menu; if it came up, it would reach the return
				// true below without acting.
				case 2:
					break;
				case 3:
					if (shareEnabled) {					
						Intent share = null;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						
						String assetName = getPhotoPath(index);				
						
						if (assetName != "") {
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app319712.provider.FileAssetProvider/" + assetName));
							share = Intent.createChooser(intent, getString(R.string.share_using));
						}
						
						if (share != null) {
							startActivity(share);
							
							return true;
						}
					}
					// When sharing is disabled or no chooser was started, control still reaches
					// return true, so the selection counts as handled.
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	private Uri copyPhotoToPictures(final int index, final boolean wallpaper) {
		
		Uri copiedPhotoUri = null;
		String assetPath = getPhotoPath(index);
		if (assetPath == "") {
			return null;
		}		
		
		final Uri assetFileUri = Uri.parse(assetPath);
		if (assetFileUri != null) {
			String assetFileName = assetFileUri.getLastPathSegment();
			String assetDefaultExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
			String fileNameBase = "image";
			
			// In wallpaper mode the copy is named "wallpaper" plus the asset's extension. Example:
			// asset "a.jpg" gives "wallpaper.jpg".
			if (wallpaper) {
				if (assetFileName != null && !("".equals(assetFileName))) {
					fileNameBase = "wallpaper";
					assetDefaultExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
				} else {
					fileNameBase = "wallpaper";
					assetDefaultExtension = ".jpg";
				}
			} else {
				if (assetFileName != null && !("".equals(assetFileName))) {
					fileNameBase = assetFileName;
				} else {
					fileNameBase = "image";
					assetDefaultExtension = ".jpg";
				}
			}			
			
			// Create the directory if it doesn't exist
			File gallery31972Folder = null;
			// getExternalStoragePublicDirectory exists from API 8 on; older systems get the same
			// Pictures folder built by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
				 gallery31972Folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lion Wallpapers");
			} else {
				 gallery31972Folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lion Wallpapers");				
			}
			// The folder is created on first use; later copies land in the existing folder.
			if (!gallery31972Folder.exists()) {
				gallery31972Folder.mkdirs();
			}
			
			// If we found the directory (or created), then copy the file into that directory using the same file name
			String publicPictureFolderPath = gallery31972Folder.getAbsolutePath();
			
			String publicPictureUriPath = null;
			if (publicPictureFolderPath != null) {
				publicPictureUriPath = uniqueFilePath(publicPictureFolderPath, fileNameBase, assetDefaultExtension);				
			}
			
			Uri publicPictureUri = null; 			
			File publicPictureFile = null;
			if (publicPictureUriPath != null) {
				publicPictureUri = Uri.parse(publicPictureUriPath);
				if (publicPictureUri != null) {
					publicPictureFile = new File(publicPictureUri.getPath());
				}
			}
			
			if (publicPictureFile != null) {
				try {
					AssetFileDescriptor assetFileDescriptor = this.getResources().getAssets().openFd(assetPath);
					copyAssetToFile(assetFileDescriptor, publicPictureFile);					
					
					// Inform the system that that the file has been added to the device so the system can index it
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(publicPictureUri);
                    sendBroadcast(mediaScanIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
					// The partial copy is removed, so the caller finds no file to offer.
					publicPictureFile.delete();
				} finally {
					// The URI is returned even after a failed copy; setAsWallpaper then finds
					// neither a MediaStore row nor a file, so it offers no chooser.
					copiedPhotoUri = publicPictureUri;
				}
			}
			
		}		
				
		return copiedPhotoUri;
		
	}
	
	private static String uniqueFilePath(String folderPath, String filePrefix, String extension) {
        int i = 0;
        String fileName = filePrefix + extension;
        File file = new File(folderPath, fileName);
        while (file.exists()) {
            i++;
            fileName = filePrefix + i + extension;
            file = new File(folderPath, fileName);
        }
        return "file://" + folderPath + File.separator + fileName;
	}

	/**
	 * Streams the asset's bytes into outputFile in 8 KB chunks until read returns -1. Failures are
	 * logged and rethrown to the caller, and the input stream is closed before the output stream.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outputFile)
			throws IOException {
		
		InputStream in = null;
		OutputStream out = null;
		
		try {
			
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());

		    out = new BufferedOutputStream(new FileOutputStream(outputFile));
		    
		    int read;

		    while ((read = in.read(buffer)) != -1) {
		      out.write(buffer, 0, read);
		    }
		    
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2){
					e2.printStackTrace();
					throw e2;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2){
					e2.printStackTrace();
					throw e2;
				}
			}
			
		}		
	}	

	/**
	 * Reads the Gallery31972_photo_files array on every call; the index must be a valid position
	 * in that array, and its entries are expected to line up with the thumbnail index array the
	 * adapter uses.
	 */
	private String getPhotoPath(final int index) {
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery31972_photo_files);
		String photoPath = "";
		if (photoFiles[index] != "") {
			photoPath = "Gallery31972/gallery_319712_230101_31972/" + photoFiles[index];
		}
		return photoPath;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered first thing in onCreate and unregistered in onDestroy, so the receiver lives
		// as long as the activity.
		registerReceiver(wallpaperReceiver, filter);
		
		if (themeResId == -1){
			themeResId = ThemeResolver.getThemeResId(this);
		}			
				
		this.setToolbarTitle(R.string.Gallery31972_activity_title);
		
		this.recyclerView = findViewById(R.id.recycler);
		if (this.recyclerView != null) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Example: a 1000x1800 display gives min(333, 600) = 333, then 1000/333 = 3 columns;
			// since 3 < 3.003, the count rises to 4, and the thumbnail becomes 1000/4 = 250, so
			// four cells fill the width. A 1080x1920 display gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double)display.getWidth()) / thumbnailSize) {
            	columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount; // Ensure thumbnail fits horizontally
             
            // Fixed size holds here because cell sizes come from thumbnailSize alone and the list
            // never changes.
            this.recyclerView.setHasFixedSize(true);
             
            switch (layoutMode) {
	            case LAYOUTMODE_LIST:
	            	this.layoutManager = new LinearLayoutManager(this);
	                break;
	                
	            case LAYOUTMODE_TABLE:
	            	// The grid uses the column count worked out above, so rows hold exactly as
	            	// many cells as fit across.
	            	this.layoutManager = new GridLayoutManager(this, columnCount);
	                break;
	                
	            default:
	            	this.layoutManager = new LinearLayoutManager(this);
	            	break;
            }
             
            this.recyclerView.setLayoutManager(this.layoutManager);
            
            this.adapter = new PhotoAdapter(this, thumbnailSize, this);
            
            if (this.layoutMode == LAYOUTMODE_TABLE) {
            	// The spacing decoration is added only in grid mode, with the 4.0F value passed to
            	// ItemSpacingDecoration.
            	this.recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }
             
            this.recyclerView.setAdapter(this.adapter);
		}	
		
		// The ad is loaded once here and again whenever onDelayedAdLoad fires.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);		
	}

	@Override
	public final void onPhotoClick(final int index) {
		Intent contentActivityIntent = null;
		
		try {
			// The detail activity is looked up by class name; if it cannot be found, the exception
			// is swallowed and the tap does nothing.
			contentActivityIntent = new Intent(this, Class.forName("com.mivorio.dev230101.app319712.Gallery31972_Content"));			
													
			contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail activity receives the tapped position under "index_position";
			// FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the stack.
			contentActivityIntent.putExtra("index_position", index);
			ActivityNavigator.startActivity(this, contentActivityIntent);
		}
		catch (ClassNotFoundException e) {
		}

	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here; an empty grantResults means the
		// request was cancelled, and nothing is set.
		if (requestCode == 2) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Explicitly check for grant or a cancelled grant

				setAsWallpaper(selectedIndex);
			}
			
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
	}
	
	private void setAsWallpaper(final int index) {
		if (wallpaperEnabled) {
			// Before API 9, and with WallpaperFallback disabled, the asset is written straight
			// into WallpaperManager; otherwise the copy-and-chooser path below runs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isEnabled()) {
				
				String assetPath = getPhotoPath(index);
				
				if (assetPath != "") {
					try {
						// Set before setStream so that the wallpaper-changed broadcast it causes
						// shows the success toast.
						this.wallpaperSetPending = true;
						InputStream wallpaperStream = this.getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(this).setStream(wallpaperStream);
						wallpaperStream.close();
					} catch (IOException e) {
						this.wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {

				String assetPath = getPhotoPath(index);
				if (assetPath != "") {
					
					// wallpaperEnabled is true here because of the check above, so the copy is
					// named "wallpaper…".
					Uri location = copyPhotoToPictures(index, wallpaperEnabled);

					File file = new File(location.getPath());
					String actualFilepath = file.getAbsolutePath();
					Uri contentUri = null; 
					// Looks for a MediaStore row whose DATA column equals the copy's absolute
					// path; the row's id is reused when one exists, and a new row is inserted only
					// if the file exists on disk.
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { actualFilepath }, null);
				    if (cur != null && cur.moveToFirst()) {
				        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
				        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				    }
				    else if (file.exists()) {
				        ContentValues values = new ContentValues();
				        values.put(MediaStore.Images.ImageColumns.DATA, actualFilepath);
				        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				    }
				    if (cur != null) {
				        cur.close();
				    }
					location = contentUri;
					
					if (location != null) {
	                	Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
	                    setAs.setDataAndType(location, "image/*");
	                    setAs.putExtra("mimeType", "image/*");	                    
	                    // The read and write grants let whichever app the user picks open the
	                    // MediaStore URI.
	                    setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
	                    Intent chooserIntent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                	 	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    	                    
	                    try {
	                    	this.startActivity(chooserIntent);		                    	
						} catch (ActivityNotFoundException e) {
							
							// With no app able to handle ACTION_ATTACH_DATA, WallpaperFallback is
							// shown if available; otherwise the asset is written directly, as on
							// the older-API path.
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.show(this);	
							} else {
								try {
									if (assetPath != "") {
										try {
											this.wallpaperSetPending = true;
								        	InputStream wallpaperStream = this.getResources().getAssets().open(assetPath);
											WallpaperManager.getInstance(this).setStream(wallpaperStream);
											wallpaperStream.close();
								        } catch (IOException e2) {
								        	this.wallpaperSetPending = false;
								        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								        } 
									}				        	
									
					            } catch (NullPointerException ex) {
					            }												
							}						
						}
					}
				}
			}
		}
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows the success toast only while wallpaperSetPending is true, then clears it; wallpaper
	 * changes made through the chooser never set the flag, so they show no toast from here.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (Gallery31972.this.wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery31972.this.wallpaperSetPending = false;
			}
		}
	}
	
	@Override
	protected final boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected final String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery31972_activity_title);
	}
	
	@Override
	protected final String getActivityTypeForAnalytics() {
		// A fixed type label for analytics, while the title comes from the activity-title
		// resource.
		return "Photo Index";
	}
	
	@Override
	public final String[] getParentClassNamesArray() {
		// The parent activity class names come from a string resource array, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected final boolean isParentReachable() {
		// The parent counts as reachable only when the theme helper reports the "material" style.
		return themeHelper.isStyle(this,"material");
	}
	
	@Override
	protected final boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected final void setContentView() {
		// Loads the photo_index_main layout, which must contain the recycler and contentAdLayout
		// views that onCreate looks up.
		this.setContentView(R.layout.photo_index_main);
	}

}
