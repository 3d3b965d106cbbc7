package com.dordavio.quicksimplegallery.classes;

import android.net.Uri;
import android.provider.DocumentsContract;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * UniversalFile based file helpers: each path is opened through UniversalFile.getInstance, so the
 * kind of file (plain, SAF with a local path, custom Uri) picks how it is read, written, renamed
 * and deleted. The lists of images report one error message, or null when every file succeeded.
 */
public class FileUtilsNew {

    /**
     * preferOldMethod copies with plain java.io when both ends are files the app reads and writes
     * directly; otherwise the streams of the two UniversalFiles are used. The date is applied only
     * after a successful copy, and only to a plain target file.
     */
    public static boolean copyFile(UniversalFile source, UniversalFile target, Long lastModifiedDate, boolean preferOldMethod) throws IOException, GalleryAppException {
        boolean success;
        if (preferOldMethod && target instanceof UniversalLocalFile &&
                (source instanceof UniversalLocalFile || source instanceof UniversalSAFWithLocalPathFile)) {
            success = FileUtils.copyFilePreKitKat(new File(source.getAbsolutePath()), new File(target.getAbsolutePath()), null);
        } else {
            success = FileUtils.copyFile(source, target);
        }
        if (success && lastModifiedDate != null && target instanceof UniversalLocalFile) {
            new File(target.getAbsolutePath()).setLastModified(lastModifiedDate);
        }
        return success;
    }

    public static boolean rename(File oldFile, File newFile) {
        return rename(UniversalFile.getInstance(oldFile.getAbsolutePath()), UniversalFile.getInstance(newFile.getAbsolutePath()));
    }

    /**
     * Both files must be of one kind and, except for plain files, in the same folder: only the
     * new name is applied.
     */
    public static boolean rename(UniversalFile oldFile, UniversalFile newFile) {
        return oldFile.renameTo(newFile);
    }

    /**
     * Opened with the local-writeable check, so a file in an always writeable folder is deleted
     * with plain java.io.
     */
    public static boolean deleteFile(File file) throws IOException {
        return UniversalFile.getInstance(file.getAbsolutePath()).delete();
    }

    /**
     * Deletes a custom Uri document through the grant that covers it; false when none does.
     */
    public static boolean deleteFileUsingSAF(String uriString) throws IOException {
        Uri uriWithPermission = FolderPermissionsHelper.getUriWithPermissionForUri(uriString);
        if (uriWithPermission == null) {
            return false;
        }
        return DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(), uriWithPermission);
    }

    /**
     * A file that can't be deleted sets the error and the rest are still tried. Deleted files are
     * removed from the media database.
     */
    public static String deleteImages(ArrayList<String> imagePaths) {
        String errorMessage = null;
        for (String imagePath : imagePaths) {
            boolean deleted;
            try {
                deleted = UniversalFile.getInstance(imagePath).delete();
            } catch (IOException e) {
                e.printStackTrace();
                deleted = false;
            }
            if (deleted) {
                CommonFunctions.deleteFromMediaDB(Globals.mApplicationContext, imagePath);
            } else {
                errorMessage = CommonFunctions.getString(R.string.general_error);
            }
        }
        return errorMessage;
    }

    /**
     * Copies, or moves when isCopy is false, each image into the target folder under its own name.
     * An existing file of that name is never overwritten: it counts as an error and the image is
     * skipped. The media scanner is told about the new files.
     */
    public static String copyImages(ArrayList<String> imagePaths, String targetFolder, boolean isCopy) {
        String errorMessage = null;
        ArrayList<String> newPaths = new ArrayList<String>();
        for (String imagePath : imagePaths) {
            UniversalFile sourceFile = UniversalFile.getInstance(imagePath);
            UniversalFile targetFile = UniversalFile.getInstance(targetFolder, sourceFile.getName());
            if (targetFile.exists()) {
                errorMessage = CommonFunctions.getString(R.string.renaming_errorFileAlreadyExists);
                continue;
            }
            try {
                boolean success;
                if (isCopy) {
                    success = copyFile(sourceFile, targetFile, sourceFile.getLastModified(), false);
                } else {
                    success = moveFile(sourceFile, targetFile);
                    if (success) {
                        CommonFunctions.deleteFromMediaDB(Globals.mApplicationContext, imagePath);
                    }
                }
                if (success) {
                    newPaths.add(targetFile.getAbsolutePath());
                } else {
                    errorMessage = CommonFunctions.getString(R.string.general_error);
                }
            } catch (IOException | GalleryAppException e) {
                e.printStackTrace();
                errorMessage = CommonFunctions.getString(R.string.general_error);
            }
        }
        CommonFunctions.notifyMediaScannerToRescanFiles(newPaths);
        return errorMessage;
    }

    /**
     * Plain files are moved with java.io when it can; every other kind renames only within its
     * folder, so it is copied and the source deleted. A source that can't be deleted makes the
     * move fail, with the copy left in place.
     */
    static boolean moveFile(UniversalFile sourceFile, UniversalFile targetFile) throws IOException, GalleryAppException {
        if (sourceFile instanceof UniversalLocalFile && sourceFile.renameTo(targetFile)) {
            return true;
        }
        return copyFile(sourceFile, targetFile, sourceFile.getLastModified(), false) && sourceFile.delete();
    }
}
