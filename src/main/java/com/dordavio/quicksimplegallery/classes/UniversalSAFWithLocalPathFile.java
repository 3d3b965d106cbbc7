/*
 * Represents a file known by a local filesystem path whose changes go through the Storage Access
 * Framework. Name, size and existence come from java.io.File, and reads use a plain
 * FileInputStream. Creating, writing, renaming and deleting ask FolderPermissionsHelper for a
 * permitted document Uri matching the file path or its folder, then call DocumentsContract on it.
 * Name and size are captured once in the constructor. The date falls back to SAF when the File
 * reports 0.
 */
package com.dordavio.quicksimplegallery.classes;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//SAF file addressed by its local path; reads go through the File, writes through SAF
public class UniversalSAFWithLocalPathFile extends UniversalFile {
    String mPath = null;
    File mFile = null;
    long mSize = 0, mLastModified = 0;
    String mName = null;
    /**
     * Not assigned anywhere in this class.
     */
    DocumentFile mParent = null;

    /**
     * File.length and File.lastModified return 0 for a missing or unreadable file, so both can
     * start at 0 here.
     */
    public UniversalSAFWithLocalPathFile(String givenPath) {
        mPath = givenPath;
        mFile = new File(givenPath);
        mLastModified = mFile.lastModified();
        mName = mFile.getName();
        mSize = mFile.length();
    }


    @Override
    public String getName() {
        return mName;
    }

    /**
     * When File reported 0, the date is fetched once through SAF and cached. If no permitted Uri
     * exists it stays 0, and the lookup is retried on the next call.
     */
    public Long getLastModified() {
        if (mLastModified == 0) {
            Uri uri = FolderPermissionsHelper.getUriWithPermissionForFilePath(mPath);
            if (uri != null) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(Globals.mApplicationContext, uri);
                if (documentFile != null) {
                    mLastModified = documentFile.lastModified();
                }
            }
        }
        return mLastModified;
    }

    public long getSize() {return mSize;};


    @Override
    public String getParentPath() {
        return mFile.getParent();
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(mFile);
    }

    /**
     * Creates a new document with the file's name in the parent folder's permitted Uri and opens
     * it. It returns null if the folder has no permission or the provider creates nothing.
     */
    public OutputStream getOutputStream() throws FileNotFoundException {
        Uri uri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(mFile.getParent());
        if (uri == null) {
            return null;
        }

        Uri resultingFileUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(), uri,"application/octet-stream", mFile.getName());
        if (resultingFileUri == null) {
            return null;
        }

        return Globals.mApplicationContext.getContentResolver().openOutputStream(resultingFileUri);
    }

    public boolean exists() {
        return mFile.exists();
    }

    /**
     * Deletion goes through SAF, not File.delete. It returns false when no permitted Uri matches
     * the path.
     */
    public boolean delete() throws IOException {
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForFilePath(mFile.getAbsolutePath());
        if (uriWithPermission == null) {
            return false;
        }

        return DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(), uriWithPermission);
    }

    public String getAbsolutePath() {
        return mPath;
    }

    public Uri getUriWithPermissionForFolderPath() {
        return FolderPermissionsHelper.getUriWithPermissionForFolderPath(mFile.getParent());
    }

    public Uri getUriWithPermission() {
        return FolderPermissionsHelper.getUriWithPermissionForFilePath(mFile.getAbsolutePath());
    }

    /**
     * Returns true only when the provider returned a Uri for the new document.
     */
    public boolean createNewFile() {
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForFolderPath(mFile.getParent());
        if (uriWithPermission == null) {
            return false;
        }

        Uri resultingFileUri = null;
        try {
            resultingFileUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(), uriWithPermission,"application/octet-stream", mName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        if (resultingFileUri == null) {
            return false;
        }

        return true;
    }

    /**
     * Only another UniversalSAFWithLocalPathFile is accepted, and only its name is used. The
     * document is renamed in place, and mFile, mPath and mName keep the old values.
     */
    public boolean renameTo(UniversalFile renamedSAFFile) {
        if (!(renamedSAFFile instanceof UniversalSAFWithLocalPathFile)) {
            return false;
        }
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForFilePath(mFile.getAbsolutePath());
        if (uriWithPermission == null) {
            return false;
        }

        try {
            DocumentsContract.renameDocument(Globals.mApplicationContext.getContentResolver(), uriWithPermission, renamedSAFFile.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Marks this file as needing SAF handling even though it has a path.
     */
    @Override
    public boolean isFromCustomUri() {
        return true;
    }
}
