/*
 * Wraps a Storage Access Framework document whose content Uri string is treated like a path. The
 * name and parent come from cutting the string at the last encoded "/" ("%2F"), or at the encoded
 * ":" ("%3A") for folder Uris. Both constructors build the Uri and call readSizeAndDate, which
 * caches size and date from a DocumentFile opened through the permission-granted Uri that
 * FolderPermissionsHelper returns. Reads open that permitted Uri through the content resolver.
 * Creation and output create a new document in the parent folder with DocumentsContract.
 * mDocumentFile is replaced whenever readSizeAndDate finds a permitted Uri and on every exists()
 * call.
 */
package com.dordavio.quicksimplegallery.classes;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

//SAF version of universalFile. Helps to not need to deal with any checks in the rest of the code
public class UniversalSAFFile extends UniversalFile {
    /**
     * Size and date stay 0 when readSizeAndDate finds no permitted Uri.
     */
    long mSize = 0L;
    long mLastModified = 0L;
    String mUriString = null;
    Uri mUri = null;
    String mName = null;
    String mParentUriString = null;
    DocumentFile mDocumentFile = null;

    /**
     * mName and mParentUriString stay null here and are filled lazily by getName and
     * getParentPath. mDocumentFile is first built from the raw Uri and then replaced if a
     * permitted Uri exists.
     */
    public UniversalSAFFile(String givenUri) {
        mUriString = givenUri;
        mUri = Uri.parse(givenUri);
        mDocumentFile = DocumentFile.fromSingleUri(Globals.mApplicationContext, mUri);
        readSizeAndDate();
    }

    //Builds the Uri by appending an encoded separator and the name to the parent Uri
    public UniversalSAFFile(String parentUri, String name) {
        mParentUriString = parentUri;
        mName = name;
        mUriString = parentUri;
        // The name is appended unencoded. For example, parent "…%3ADCIM" with name "a.jpg" gives
        // "…%3ADCIM%2Fa.jpg". A null or empty name keeps the parent Uri itself.
        if (name != null && !name.equals("")) {
            mUriString += "%2F" + name;
        }
        mUri = Uri.parse(mUriString);

        readSizeAndDate();
    }

    /**
     * Returns early without touching size, date or mDocumentFile when FolderPermissionsHelper has
     * no permitted Uri for this one.
     */
    void readSizeAndDate() {
        Uri documentUri = FolderPermissionsHelper.getUriWithPermissionForUri(mUri);
        if (documentUri == null) {
            return;
        }

        mDocumentFile = DocumentFile.fromSingleUri(Globals.mApplicationContext, documentUri);
        mSize = mDocumentFile.length();
        mLastModified = mDocumentFile.lastModified();
    }



    @Override
    public String getName() {
        if (mName == null) {
            int lastIndexOf = mUriString.lastIndexOf("%2F"); //Get "%2F" last occurrence
            if (lastIndexOf < 0) {
                lastIndexOf = mUriString.lastIndexOf("%3A"); //for Folder Uris
            }
            // The +3 skips the three-character escape, so "…%2Fa.jpg" yields "a.jpg". If neither
            // escape is found, the index is -1 and the substring starts at index 2. The result is
            // cached in mName.
            mName = mUriString.substring(lastIndexOf + 3);
        }

        return mName;
    }

    public Long getLastModified() {return mLastModified;}

    public long getSize() {return mSize;};

    /**
     * Lazily asks the DocumentFile for its parent and caches it in mParent. Any exception is
     * printed and the method returns null, and a later call retries.
     */
    public DocumentFile getParent() {
        if (mParent == null) {
            try {
                mParent = mDocumentFile.getParentFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mParent;
    }

    @Override
    public String getParentPath() {
        // Everything before the last "%2F" is the parent: "…%3ADCIM%2Fa.jpg" gives "…%3ADCIM". A
        // Uri with no "%2F", such as a folder root, has no parent, so the method returns null,
        // which is not cached.
        if (mParentUriString == null) {
            int lastIndexOf = mUriString.lastIndexOf("%2F"); //Get "%2F" last occurrence
            if (lastIndexOf < 0) {
                return null; //Can't get Parent
            }
            mParentUriString = mUriString.substring(0, lastIndexOf);
        }
        return mParentUriString;
    }

    DocumentFile mParent = null;

    /**
     * The permitted Uri is passed to openInputStream without a null check.
     */
    public InputStream getInputStream() throws FileNotFoundException {
        Uri uri = Uri.parse(mUriString);
        uri = FolderPermissionsHelper.getUriWithPermissionForUri(uri);
        return Globals.mApplicationContext.getContentResolver().openInputStream(uri);
    }

    /**
     * Does not open this document. It creates a new document named getName() in the parent folder
     * and opens that. It returns null when the parent has no permitted Uri or the provider creates
     * nothing.
     */
    public OutputStream getOutputStream() throws FileNotFoundException {
        Uri uri = Uri.parse(getParentPath());
        uri = FolderPermissionsHelper.getUriWithPermissionForUri(uri);
        if (uri == null) {
            return null;
        }

        Uri resultingFileUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(), uri,"application/octet-stream", getName());
        if (resultingFileUri == null) {
            return null;
        }

        return Globals.mApplicationContext.getContentResolver().openOutputStream(resultingFileUri);
    }

    /**
     * Same as getOutputStream, but the parent Uri is used as given, without asking
     * FolderPermissionsHelper.
     */
    public OutputStream getOutputStreamFromUriWithPermission() throws FileNotFoundException {
        Uri uri = Uri.parse(getParentPath());
        Uri resultingFileUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(), uri,"application/octet-stream", getName());
        if (resultingFileUri == null) {
            return null;
        }

        return Globals.mApplicationContext.getContentResolver().openOutputStream(resultingFileUri);
    }

    public boolean exists() {
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForUri(mUriString);
        // Refreshes mDocumentFile as a side effect.
        mDocumentFile = DocumentFile.fromSingleUri(Globals.mApplicationContext, uriWithPermission);
        return mDocumentFile.exists();
    }

    public boolean delete() throws IOException {
        return FileUtilsNew.deleteFileUsingSAF(mUriString);
    }

    public String getAbsolutePath() {
        return mUriString;
    }

    public Uri getUriWithPermissionForFolderPath() {
        return FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(getParentPath()));
    }

    public Uri getUriWithPermission() {
        return FolderPermissionsHelper.getUriWithPermissionForUri(mUri);
    }

    /**
     * Reads mParentUriString and mName directly. They are set by the two-argument constructor, or
     * by earlier getParentPath/getName calls. True only when the provider returned a new document
     * Uri.
     */
    public boolean createNewFile() {
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForUri(mParentUriString);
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
     * Accepts only another UniversalSAFFile and uses just its name. This document is renamed in
     * place, the Uri returned by renameDocument is discarded, and this object's cached name and
     * Uri are not updated.
     */
    public boolean renameTo(UniversalFile renamedSAFFile) {
        if (!(renamedSAFFile instanceof UniversalSAFFile)) {
            return false;
        }
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForUri(mUri);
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

    public String getNextFileName(String targetExtension) {
        if (mUriString == null) {
            return null;
        }
        if (targetExtension == null) {
            return null;
        }

        int lastDotPosition = mUriString.lastIndexOf('.');
        // Taking the larger of the two escape positions marks where the name begins, so a dot
        // earlier in the Uri, for example in the authority, is not treated as an extension.
        int nameStartPosition = Math.max(mUriString.lastIndexOf("%2F"), mUriString.lastIndexOf("%3A"));
        if (lastDotPosition <= nameStartPosition) {
            lastDotPosition = mUriString.length();
        }
        // "…%2Fa.jpg" with "png" gives "…%2Fa <uuid>.png". With no dot in the name, "…%2Fnotes"
        // becomes "…%2Fnotes <uuid>.png".
        String pathAndNewFile = mUriString.substring(0, lastDotPosition) + " " + UUID.randomUUID().toString() + "." + targetExtension;
        return pathAndNewFile;
    }

    /**
     * Marks this file as addressed through a SAF Uri rather than a plain path.
     */
    @Override
    public boolean isFromCustomUri() {
        return true;
    }

}
