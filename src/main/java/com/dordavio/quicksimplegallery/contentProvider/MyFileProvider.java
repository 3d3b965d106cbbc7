/*
 * Serves image files to other apps by small integer ids that live only in memory, in a static map
 * from absolute path to id. getUriFromPath registers the path with getId first, then prefers a
 * MediaStore URI and falls back to this provider's "item/<id>" URI. getType, query and openFile
 * all turn the URI back into an id and look up the path in the same map, so a path must be
 * registered before its URI is opened. "msitem/<id>" URIs are resolved to a MediaStore path, which
 * is then registered. Insert, update and delete change nothing.
 */
package com.dordavio.quicksimplegallery.contentProvider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class MyFileProvider extends ContentProvider
{

    public static final String AUTHORITY = "com.dordavio.essentialgallery.contentProvider.MyFileProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int INTERNAL_DATABASE = 1;
    private static final int MEDIA_STORE_DATABASE = 2;

    // maps absolute file paths to local ids
    static HashMap<String, Integer> mListOfIds = new HashMap<String, Integer>();
    /**
     * Last id handed out by getId; ids start at 1, so 0 (what getLocalIdFromUri returns for an
     * unparseable URI) never maps to a path.
     */
    static int aCurrentMaxId = 0;

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        // "item/#" carries a local id from mListOfIds; "msitem/#" carries a MediaStore row id that
        // getLocalIdFromUri converts.
        mUriMatcher.addURI(AUTHORITY, "item/#", INTERNAL_DATABASE);
        mUriMatcher.addURI(AUTHORITY, "msitem/#", MEDIA_STORE_DATABASE);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        int localID = getLocalIdFromUri(uri);
        String realName =  null;
        // Locks on the class because the static synchronized getId and getPathFromId use the same
        // monitor, so the map is not changed mid-scan.
        synchronized (MyFileProvider.class)
        {
            for(Map.Entry<String,Integer> entry: mListOfIds.entrySet())
            {
                if(localID == entry.getValue())
                {
                    realName = entry.getKey();
                }
            }
        }
        if(realName  == null)
            return null;

        return CommonFunctions.getMimeType(realName);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    private Object getValue(String name, String path, int id)
    {
        // Null or empty names, and any column not listed here (such as DATE_TAKEN), yield null; a
        // null path yields null size and name, while a missing file gives File.length() of 0.
        if(name == null)
            return null;
        else if(name.equals(""))
            return null;
        else if(name.equals(MediaStore.Images.Media._ID))
            return id;
        else if(name.equals(MediaStore.MediaColumns.DATA))
            return path;
        else if(name.equals(MediaStore.Images.ImageColumns.MIME_TYPE))
            return CommonFunctions.getMimeType(path);
        else if(name.equals(MediaStore.MediaColumns.SIZE))
            return path == null ? null : new File(path).length();
        else if(name.equals(MediaStore.Images.Media.DISPLAY_NAME))
            return path == null ? null : new File(path).getName();
        return null;
    }


    private void addRow(MatrixCursor matrixCursor, String[] columns, int id)
    {
        String path;
        // MatrixCursor.addRow needs one value per column in projection order, so values is filled
        // in parallel with columns.
        Object[] values = new Object[columns.length];
        int index = 0;

        path = getPathFromId(id);

        for(String i : columns)
        {
            values[index] = getValue(i,path, id);
            index++;

        }
        matrixCursor.addRow(values);
    }


    @SuppressWarnings("deprecation")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int id;
        id = getLocalIdFromUri(uri);

        if(projection == null)
        {
            // Default columns when the caller passes no projection; DATE_TAKEN is always null
            // because getValue has no branch for it.
            String[] HISTORY_COLUMNS = new String[]{MediaStore.Images.Media._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DISPLAY_NAME};
            projection = HISTORY_COLUMNS;
        }

        MatrixCursor matrixCursor = new MatrixCursor(projection);
        addRow(matrixCursor, projection, id);
        // a single row for the requested id
        return matrixCursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException, SecurityException
    {
        // ContentProvider.openFileHelper queries the _data column through query, so getValue must
        // keep returning the path for MediaStore.MediaColumns.DATA.
        return openFileHelper(uri, mode);
    }


    public static Uri getUriFromPath(String path, Activity mActivity)
    {
        return getUriFromPath(path, mActivity, false);
    }

    public static Uri getUriFromPath(String path, Activity mActivity, boolean is_custom_uri )
    {
        Uri aUri = null;

        // Registers the path even when a MediaStore URI is used, so the path always has a local id
        // for later lookups.
        Integer id = MyFileProvider.getId(path);
        try
        {
            aUri = CommonFunctions.GetMediaStoreURIFromPath(path, mActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(aUri == null)
            aUri = getUriFromId(id);
        if(aUri == null)
        {
            if(new File(path).exists())
                aUri = CommonFunctions.getFileUriFinal(path, mActivity);
            else
                aUri = Uri.parse(path);
        }
        if(aUri == null)
            return Uri.fromFile(new File(path));
        else
            return aUri;
    }

    public static Uri getUriFromId(int id)
    {
        return Uri.parse(MyFileProvider.CONTENT_URI + "/item/" + id);
    }

    public static Uri getUriFromMediaStoreId(int id)
    {
        return Uri.parse(MyFileProvider.CONTENT_URI + "/msitem/" + id);
    }

    private int getLocalIdFromUri(Uri uri)
    {
        long aLocalId;
        int iLocalId = 0;
        String aFullPathFromId;
        try
        {
            // Throws when the last segment is not a number, giving 0, which no registered path
            // uses.
            aLocalId = ContentUris.parseId(uri);
        }
        catch (Exception e)
        {
            return 0;
        }
        // The long id is narrowed to int here.
        iLocalId = (int)aLocalId;
        if(mUriMatcher.match(uri) == MEDIA_STORE_DATABASE)
        {
            // A MediaStore id is mapped to its file path and registered, so looking up an msitem
            // URI can create a new local id.
            aFullPathFromId = CommonFunctions.GetMediaStoreImagePathFromId(iLocalId, Globals.mApplicationContext);
            return getId(aFullPathFromId);
        }
        return iLocalId;
    }

    private static synchronized Integer getId(String mAbsolutePath)
    {
        // Example: on an empty map, "/a.jpg" gets 1, "/b.jpg" gets 2, and "/a.jpg" again returns
        // 1; HashMap also accepts a null path as a key.
        if(mListOfIds.containsKey(mAbsolutePath))
        {
            return mListOfIds.get(mAbsolutePath);
        }
        else
        {
            Integer anInt = aCurrentMaxId + 1;
            aCurrentMaxId =anInt;
            mListOfIds.put(mAbsolutePath, anInt);
            return anInt;
        }
    }

    public static synchronized String getPathFromId(int id)
    {
        // Linear scan over all entries; id is boxed to Integer for equals, and since ids are never
        // reused at most one entry matches.
        for(Map.Entry<String,Integer> entry: mListOfIds.entrySet())
        {
            if(entry.getValue().equals(id))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

}
