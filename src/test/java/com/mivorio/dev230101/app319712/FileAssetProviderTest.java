/*
 * Checks the file provider through the application's ContentResolver under Robolectric. For an
 * existing asset path, a query returns the openable columns, and getType and openInputStream serve
 * the file. For a missing asset, the query row has no size column and opening throws
 * FileNotFoundException. The read helper is package-visible so ContentScreenTest can compare bytes
 * with it.
 */
package com.mivorio.dev230101.app319712;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

	private static final String PROVIDER = "content://com.mivorio.dev230101.app319712.provider.FileAssetProvider/";
	private static final String PHOTO = "Gallery31972/gallery_319712_230101_31972/lion_3.jpg";

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Reads the stream to its end in 1 KB chunks and closes it. Only the count actually read is
	 * written, since a read may return fewer bytes than the buffer holds.
	 */
	static byte[] read(final InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int read; (read = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toByteArray();
	}

	@Test
	public void servesThePhotosNameSizeTypeAndBytes() throws Exception {
		Uri uri = Uri.parse(PROVIDER + PHOTO);
		Cursor cursor = resolver.query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		// DISPLAY_NAME is the last segment of the asset path.
		assertEquals("lion_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// SIZE is the asset's length in bytes.
		assertEquals(789, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
		// The DATA column also holds only the file name, not a full path.
		assertEquals("lion_3.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
		assertEquals("image/jpeg", resolver.getType(uri));
		// The bytes served through the provider must equal the asset read directly from
		// AssetManager.
		assertArrayEquals(read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO)), read(resolver.openInputStream(uri)));
	}

	@Test
	public void aMissingAssetHasNoSizeAndCannotBeOpened() {
		Uri uri = Uri.parse(PROVIDER + "Gallery31972/missing.jpg");
		Cursor cursor = resolver.query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		// getColumnIndex returns -1 for an absent column, so a missing asset's row lacks SIZE
		// altogether rather than holding 0.
		assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		try {
			resolver.openInputStream(uri);
			fail();
		} catch (FileNotFoundException e) {
			// The failure message names the full URI that was asked for.
			assertEquals("Unable to open file: " + uri, e.getMessage());
		}
	}
}
