/*
 * A read-only content provider that serves files from the app's asset folder, taking the URI path
 * without its leading slash as the asset path. onCreate captures the AssetManager that every open
 * and query call reads from. openAssetFile and openTypedAssetFile both return an asset file
 * descriptor and turn any failure into FileNotFoundException with a localized message. query
 * returns a single row naming the asset and, when its length can be read, its size. Every write
 * method is a no-op, and every URI is reported as JPEG.
 */
package com.mivorio.dev230101.app319712;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider
extends ContentProvider
{
    /**
     * Builds the localized text used by both open methods, with the URI placed into the
     * unable_to_open_file resource string.
     */
    @SuppressLint("NewApi")
	private static String unableToOpenMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set once in onCreate; the open and query methods depend on it, so they rely on the provider
     * being created before any request reaches it.
     */
    private AssetManager assets;

    public FileAssetProvider()
    {
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs )
    {
        return 0;
    }

    @Override
    public String getType( final Uri uri )
    {
        // The same MIME type comes back for every URI, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values )
    {
        return null;
    }


    @Override
    public boolean onCreate()
    {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile( final Uri uri, final String mode )
    throws FileNotFoundException
    {
        final String assetPath = uri.getPath().substring( 1 );
        if (assetPath == null)
        {
            throw new FileNotFoundException( unableToOpenMessage( uri ) );
        }
        else
        {
            try
            {
                // AssetManager.openFd only succeeds for assets stored uncompressed in the package;
                // a compressed or missing asset throws IOException, which reaches the caller as
                // FileNotFoundException, the only checked exception this method may declare.
                return assets.openFd( assetPath );
            }
            catch (final IOException e)
            {
                throw new FileNotFoundException( unableToOpenMessage( uri ) );
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile( final Uri uri, final String mode )
    {
        return null;
    }

    @SuppressLint("NewApi")
	@Override
    public AssetFileDescriptor openTypedAssetFile( final Uri uri, final String mimeTypeFilter, final Bundle opts )
    throws FileNotFoundException
    {
        final String assetPath = uri.getPath().substring( 1 );
        if (assetPath == null)
        {
            throw new FileNotFoundException( unableToOpenMessage( uri ) );
        }
        else
        {
            try
            {
                return assets.openFd( assetPath );
            }
            catch (final IOException e)
            {
                throw new FileNotFoundException( unableToOpenMessage( uri ) );
            }
        }
    }

    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder )
    {
        long size = 0;
        final String assetPath = uri.getPath().substring( 1 );
        if (assetPath != null)
        {
            AssetFileDescriptor afd = null;
            try
            {
                // The descriptor is opened only to read the asset's length; any IOException leaves
                // size at 0 and the query still succeeds.
                afd = assets.openFd( assetPath );
                if (afd != null)
                {
                    size = afd.getLength();
                }
            }
            catch (final IOException e)
            {
            }
            finally
            {
                // The descriptor is closed on every path, and a failure to close it is ignored,
                // because only the length was needed.
                try
                {
                    if (afd != null)
                    {
                        afd.close();
                    }
                }
                catch (final IOException e)
                {
                }
            }
        }

        String[] columnNames;
        // A size of 0, from a failed open or an empty asset, leaves out the SIZE column. Example:
        // an asset of 48213 bytes gives four columns, DISPLAY_NAME, SIZE, MIME_TYPE and DATA; a
        // failed open gives three.
        if (size == 0)
        {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE, MediaColumns.DATA};
        }
        else
        {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaColumns.MIME_TYPE, MediaColumns.DATA};
        }

        final MatrixCursor cursor = new MatrixCursor( columnNames );

        Object[] columnValues;
        if (size == 0)
        {
            // DISPLAY_NAME and DATA both hold the URI's last path segment, a bare file name and
            // not a filesystem path; the value order must match the column arrays above.
            columnValues = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        }
        else
        {
            columnValues = new Object[]{uri.getLastPathSegment(), Long.valueOf( size ), "image/jpeg", uri.getLastPathSegment()};
        }
        cursor.addRow( columnValues );
        return cursor;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs )
    {
        return 0;
    }
}
