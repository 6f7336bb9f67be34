/*
 * Answers media store queries by exact file path and records each insert, giving row ids 1, 2 and
 * so on in insert order. Tests read paths to see which files were registered. register installs a
 * fresh instance for MediaStore.AUTHORITY in Robolectric's resolver, so it must be called before
 * the code under test inserts anything.
 */
package com.mivorio.dev230101.app319712;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the system's media store as Android 10 and earlier answer the app: a row is found
 * by its file path, and a new row takes one. Robolectric's own media store refuses file paths, as
 * Android 11 and later do.
 */
final class FilePathMediaStore extends ContentProvider {

	/**
	 * Index i holds the path that was inserted with id i + 1.
	 */
	final List<String> paths = new ArrayList<>();

	static FilePathMediaStore register() {
		FilePathMediaStore store = new FilePathMediaStore();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		return store;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// Only the _ID column is returned, whatever projection was asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
		// Treats the first selection argument as the file path. The second inserted path gives 1 +
		// 1 = 2. A path never inserted gives -1 + 1 = 0 and an empty cursor.
		int id = paths.indexOf(selectionArgs[0]) + 1;
		if (id > 0) {
			cursor.addRow(new Object[] {id});
		}
		return cursor;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		// The new id is the list size after the add, so the first insert returns the URI with /1
		// appended.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Delete and update change nothing and report zero rows.
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}
}
