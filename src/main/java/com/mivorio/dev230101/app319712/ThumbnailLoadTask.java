/*
 * Decodes one asset on AsyncTask's background thread, then, on the main thread, caches the
 * drawable and shows it if the view still wants it. ImageCache.getDrawable starts the task on a
 * cache miss. The image appears only if the caller tagged the ImageView with the same asset path.
 */
package com.mivorio.dev230101.app319712;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread and puts it into ImageCache. The ImageView gets it only
 * while its tag still names that asset, since a recycled view may have moved on to another photo.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;
	private final String assetPath;

	public ThumbnailLoadTask(final ImageView imageView, final String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(final Void... params) {
		Resources resources = imageView.getResources();
		try {
			// A failure to open or read the asset lands in the catch below and yields null.
			InputStream in = resources.getAssets().open(assetPath);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it cannot decode, and then no drawable is
				// made.
				return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
			} finally {
				// Closed in finally, so the stream is released whether decoding succeeds or
				// throws.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(final BitmapDrawable drawable) {
		// Null results are neither cached nor shown, so a later lookup tries the decode again.
		if (drawable != null) {
			ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
			// A tag that is null or names another path fails this equals check, which leaves a
			// recycled view's newer photo untouched.
			if (assetPath.equals(imageView.getTag())) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
}
