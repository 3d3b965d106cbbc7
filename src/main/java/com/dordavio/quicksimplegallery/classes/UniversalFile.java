/*
 * Abstracts a file that may be a plain local path or a Storage Access Framework location. The
 * getInstance factories choose the subclass from the path, and the base methods return empty
 * results (null, false or 0) for subclasses to override.
 */
package com.dordavio.quicksimplegallery.classes;

import android.net.Uri;

import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("RedundantThrows")
public class UniversalFile {
    public static UniversalFile getInstance(String path) {
        return getInstance(path, true);
    }

    //When checkLocalWriteable is set, always writeable locations are opened as local files
    public static UniversalFile getInstance(String path, boolean checkLocalWriteable) {
        // With the flag set, always-writeable locations become local files; otherwise custom URIs
        // become SAF files and every other path becomes a SAF file that keeps its local path.
        if (checkLocalWriteable && FolderPermissionsHelper.isLocationAlwaysWriteable(path)) {
            return new UniversalLocalFile(path);
        }
        if (CommonFunctions.isFromCustomUri(path)) {
            return new UniversalSAFFile(path);
        }
        return new UniversalSAFWithLocalPathFile(path);
    }

    /**
     * For a custom URI the child name is resolved by the SAF class; otherwise the parts are joined
     * with "/" (e.g. "dir" and "a.jpg" give "dir/a.jpg") and sent through the default factory,
     * which checks local writeability.
     */
    public static UniversalFile getInstance(String path, String intoPath) {
        if (CommonFunctions.isFromCustomUri(path)) {
            return new UniversalSAFFile(path, intoPath);
        }
        return getInstance(path + "/" + intoPath);
    }

    /**
     * Base defaults report nothing, so a subclass only overrides what it supports.
     */
    public String getAbsolutePath() {
        return null;
    }

    public String getParentPath() {
        return null;
    }

    public String getName() {
        return null;
    }

    public boolean exists() {
        return false;
    }

    public boolean delete() throws IOException {
        return false;
    }

    public boolean renameTo(UniversalFile intoFile) {
        return false;
    }

    public boolean createNewFile() {
        return false;
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return null;
    }

    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    public Uri getUriWithPermission() {
        return null;
    }

    public Uri getUriWithPermissionForFolderPath() {
        return null;
    }

    public OutputStream getOutputStreamFromUriWithPermission() throws FileNotFoundException {
        return null;
    }

    public long getSize() {
        return 0;
    }

    /**
     * Returns a boxed 0 rather than null.
     */
    public Long getLastModified() {
        return 0L;
    }

    public String getNextFileName(String ext) {
        return null;
    }

    public boolean isFromCustomUri() {
        return false;
    }

}
