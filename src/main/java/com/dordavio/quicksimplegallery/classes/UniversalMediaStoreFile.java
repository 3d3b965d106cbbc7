/*
 * Wraps a content Uri. The constructor looks up the file path in the media DATA column, and
 * streams and deletion go through the ContentResolver using the Uri.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UniversalMediaStoreFile extends UniversalFile {
    Uri mUri;
    ContentResolver mContentResolver;
    String mPath = null;

    public UniversalMediaStoreFile(Uri uri, ContentResolver contentResolver) {
        mUri = uri;
        mContentResolver = contentResolver;

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // A null cursor leaves mPath null, so getAbsolutePath and getParentPath return null.
            cursor = contentResolver.query(uri, proj, null, null, null);
            if (cursor == null) {
                return;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // An empty result makes the constructor throw; the finally block still closes the
            // cursor.
            if (cursor.isAfterLast()) {
                throw new IllegalArgumentException();
            }
            mPath = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String getAbsolutePath() {
        return mPath;
    }

    @Override
    public String getParentPath() {
        if (mPath==null)
            return null;
        return new File(mPath).getParent();
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return mContentResolver.openInputStream(mUri);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mContentResolver.openOutputStream(mUri);
    }

    /**
     * True only when at least one row was deleted; any exception is swallowed and gives false.
     */
    @Override
    public boolean delete() {
        boolean deleted = false;
        try {
            int numDeleted = mContentResolver.delete(mUri, null);
            if (numDeleted > 0) {
                deleted = true;
            }
        } catch (Exception e) {
        }
        return deleted;
    }
}
