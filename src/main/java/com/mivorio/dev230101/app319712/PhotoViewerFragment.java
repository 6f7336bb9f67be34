/*
 * Builds one detail page from its arguments bundle: the asset path, the title, the caption and a
 * caption-visibility flag. newInstance fills the bundle and hands over the shared cache.
 * onCreateView reads the bundle back and shows any cached thumbnail as Glide's placeholder while
 * Glide loads the full photo from the app's assets. It also registers the photo for the activity's
 * context menu. updateCaptions works both before and after the view exists, because it always
 * writes the flag into the arguments first.
 */
package com.mivorio.dev230101.app319712;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the detail screen: a photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

	/**
	 * These keys are used both when newInstance writes the bundle and when onCreateView reads it
	 * back.
	 */
	private static final String ASSET_PATH_KEY = "assetPath";
	private static final String TITLE_KEY = "title";
	private static final String CAPTION_KEY = "caption";
	/**
	 * Kept in the arguments, which are saved with the page, so the state outlives the view.
	 */
	private static final String CAPTIONS_VISIBLE_KEY = "captionsVisible";

	/**
	 * Null once the page is restored; the photo then waits for Glide alone.
	 */
	private ImageCache imageCache;
	private TextView titleView;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption,
			final boolean captionsVisible, final ImageCache imageCache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ASSET_PATH_KEY, assetPath);
		arguments.putString(TITLE_KEY, title);
		arguments.putString(CAPTION_KEY, caption);
		arguments.putBoolean(CAPTIONS_VISIBLE_KEY, captionsVisible);
		fragment.setArguments(arguments);
		// The cache is a plain field rather than an argument, because an ImageCache cannot go into
		// a Bundle.
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		Bundle arguments = getArguments();
		String assetPath = arguments.getString(ASSET_PATH_KEY);

		titleView = view.findViewById(R.id.photo_title);
		titleView.setText(arguments.getString(TITLE_KEY));
		captionView = view.findViewById(R.id.photo_caption);
		captionView.setText(arguments.getString(CAPTION_KEY));
		// Passing false for fadeIn makes a freshly built page show its captions at once, without
		// animating.
		updateCaptions(arguments.getBoolean(CAPTIONS_VISIBLE_KEY), false);

		ImageView photoView = view.findViewById(R.id.photo);
		// The task is null, so a cache miss just yields null and starts no background decode.
		BitmapDrawable cached = imageCache == null ? null : imageCache.getDrawable(assetPath, null);
		Glide.with(this).load("file:///android_asset/" + assetPath).placeholder(cached).into(photoView);
		// The long press on the photo is routed to the activity's context-menu handlers, which the
		// screen tests use for wallpaper and share.
		getActivity().registerForContextMenu(photoView);
		return view;
	}

	/**
	 * Shows or hides the title and caption, fading them in when asked. Before the view exists, the
	 * state is only kept for it.
	 */
	public void updateCaptions(final boolean visible, final boolean fadeIn) {
		// Written first so that a page whose view is built later, or rebuilt after recreation,
		// starts in the new state.
		getArguments().putBoolean(CAPTIONS_VISIBLE_KEY, visible);
		// titleView is assigned only in onCreateView, so null means the view has not been built
		// yet.
		if (titleView != null) {
			for (View textView : new View[] {titleView, captionView}) {
				// GONE rather than INVISIBLE, so hidden captions take up no layout space.
				textView.setVisibility(visible ? View.VISIBLE : View.GONE);
				if (visible && fadeIn) {
					// Only showing can animate. Hiding always takes effect at once.
					textView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
				}
			}
		}
	}
}
