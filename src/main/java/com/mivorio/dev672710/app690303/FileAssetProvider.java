/*
 * Content provider that serves files from the app's assets, using the URI path as the asset name.
 * query reports the name and MIME type, plus the size when the asset opens as a descriptor.
 * openAssetFile and openTypedAssetFile return that descriptor directly. Every file is reported as
 * JPEG whatever its name, and the write operations do nothing. The asset manager comes from
 * onCreate, which must run before the other calls.
 */
package com.mivorio.dev672710.app690303;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Strips the leading slash, so a URI path of /images/a.jpg becomes the asset path
        // images/a.jpg.
        String fileName = uri.getPath().substring(1);
        long fileSize = 0;
        if(fileName != null) {
            try {
                // openFd throws for assets stored compressed in the package; any failure leaves
                // the size at 0.
                AssetFileDescriptor descriptor = assetManager.openFd(fileName);
                if (descriptor != null) {
                    fileSize = descriptor.getLength();
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException ioe) {
            }
        }

        // A size of 0 means unknown, so the SIZE column is left out rather than reported as zero.
        // Both layouts use the last path segment as display name and data.
        String[] columns = fileSize == 0 ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                return assetManager.openFd(fileName);
            } catch (IOException ioe) {
            }
        }
        // Any failure to open the asset ends in a FileNotFoundException with a localized message
        // that names the URI.
        throw new FileNotFoundException(unableToOpenMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // The MIME filter and options are ignored, and the same descriptor as openAssetFile is
        // returned.
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                return assetManager.openFd(fileName);
            } catch (IOException ioe) {
            }
        }
        throw new FileNotFoundException(unableToOpenMessage(uri));
    }

    private static String unableToOpenMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
