// Stand-in for Android's media provider (authority "media", read through MediaStore), which Robolectric
// does not have. It answers queries on the images and video collections of a volume
// (content://media/<volume>/images|video/media[/id]) with one row for each image or video file found under
// the folder named by the system property "media.root", leaving out folders that hold a ".nomedia" file as
// Android does. The path, size, modification date and pixel size of each row are read from the file, and an
// image's orientation and date taken from its EXIF data (else 0 and the modification date). A row's URI opens
// its file. Selection, arguments and sort order run on an in-memory SQLite table, so "_data LIKE ?" or
// "_id=?" work as on a device. The files are listed again for every query and delete, so a deleted row
// stands again while its file does. Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    public static final String ROOT_PROPERTY = "media.root";
    SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, media_type INTEGER, "
                + "_size INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return where == null ? null : listFiles().query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    // The rows of the URI's collection (and id) that match the selection: the where clause, its arguments added to args.
    static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3)
            return null;
        args.add(Integer.toString(segments.get(1).equals("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        String where = "media_type=?";
        if (segments.size() > 3) {
            where += " AND _id=?";
            args.add(Long.toString(Long.parseLong(segments.get(3))));
        }
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    synchronized SQLiteDatabase listFiles() {
        mDatabase.delete("files", null, null);
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null)
            addFiles(mDatabase, new File(root));
        return mDatabase;
    }

    void addFiles(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists())
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(db, file);
                continue;
            }
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null || !(mimeType.startsWith("image/") || mimeType.startsWith("video/")))
                continue;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int orientation = 0;
            long dateTaken = file.lastModified();
            if (mimeType.startsWith("image/")) {
                try {
                    ExifInterface exif = new ExifInterface(file);
                    int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    orientation = tag == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : tag == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : tag == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                    if (exif.getDateTimeOriginal() != -1)
                        dateTaken = exif.getDateTimeOriginal();
                } catch (IOException e) {
                    // no EXIF data to read: 0 and the modification date
                }
            }

            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", file.getName());
            values.put("mime_type", mimeType);
            values.put("media_type", mimeType.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("datetaken", dateTaken);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
            values.put("orientation", orientation);
            values.put("duration", 0);
            db.insert("files", null, values);
        }
    }

    /**
     * Opens the file of the row the URI names (its "_data"), as an editor given the URI does.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return where == null ? 0 : listFiles().delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
