/*
 * onCreate first sets the manifest theme, then layers the detail overrides on detail screens, lets
 * the subclass set its layout, and finally binds the toolbar as the action bar. Subclasses steer
 * each of these steps through the abstract questions below. Up in the toolbar runs navigateUp,
 * which restarts a parent screen with CLEAR_TOP and finishes only when no other parent is listed.
 */
package com.mivorio.dev230101.app319712;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the app theme, lays out the screen, and sets up the toolbar
 * with Up to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells which family of styles the app theme belongs to.
	 */
	public static class ThemeHelper {

		/**
		 * True when the app theme's name contains the style's name, in any case.
		 */
		public boolean isStyle(final Context context, final String style) {
			// Compares against the resource entry name of the manifest theme. For example, a theme
			// entry named AppTheme.Dark would match the style "dark".
			String themeName = context.getResources().getResourceEntryName(ThemeResolver.getThemeResId(context));
			return themeName.toLowerCase(Locale.US).contains(style.toLowerCase(Locale.US));
		}
	}

	private Toolbar toolbar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme and its overrides must be in place before super.onCreate and setContentView,
		// so that the AppCompat window and the inflated views read these attributes.
		setTheme(ThemeResolver.getThemeResId(this));
		if (isDetailActivity()) {
			// Passing true as the force argument lets the override style replace attributes the
			// base theme already sets.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			// When isToolbarEnabled is true, the subclass layout must contain a Toolbar with this
			// id.
			toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(final int titleResId) {
		// toolbar stays null when the toolbar is disabled, so a title request is then ignored.
		if (toolbar != null) {
			getSupportActionBar().setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			navigateUp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the first parent screen that is not this one, or finishes when there is none.
	 */
	private void navigateUp() {
		for (String className : getParentClassNamesArray()) {
			// Skips an entry that names this same screen, so a parent list that includes the
			// current class still leads somewhere else.
			if (!className.equals(getClass().getName())) {
				Intent intent = new Intent().setClassName(this, className);
				// CLEAR_TOP brings back an existing instance of the parent in this task by
				// finishing the screens above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityNavigator.startActivity(this, intent);
				return;
			}
		}
		// No other parent is listed, so the screen returns to whatever lies below it in the back
		// stack.
		finish();
	}

	/**
	 * The Unpinned detail style that fits the theme: with a background image when the theme's window
	 * background is one.
	 */
	protected int getDetailOverridesResId() {
		TypedArray attributes = obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		// A bitmap window background selects the WithBackgroundImage variant. A colour or any
		// other drawable selects NoImage.
		boolean backgroundImage = attributes.getDrawable(0) instanceof BitmapDrawable;
		// The TypedArray must be recycled once its value has been read.
		attributes.recycle();
		return backgroundImage ? R.style.DetailOverrides_UnpinnedWithBackgroundImage : R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called when a deferred ad may load.
	 */
	public void onDelayedAdLoad() {
	}

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * Class names of the screens Up may lead to.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();
}
