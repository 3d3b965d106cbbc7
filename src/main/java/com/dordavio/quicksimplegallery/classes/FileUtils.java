/*
 * Copies, moves, renames, deletes and creates files and folders on device storage, using either
 * plain java.io calls or Storage Access Framework document calls. Most public methods choose the
 * route per path: useStorageAccessFramework matches the path against the roots that need the
 * framework, and Globals.mustUseSAFForAllFiles can force it. A typical document branch finds a
 * persisted read/write tree grant for the SD card or USB root and builds a document URI from the
 * path relative to that root with getUriForPath. It then calls DocumentsContract through the
 * application context's content resolver. Failures mostly come back as false or null after
 * printing a stack trace.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.UriPermission;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileUtils {

    /**
     * Returns false without touching anything when either file is null or both resolve to the same
     * absolute path. Opening a FileOutputStream on the source itself would truncate it before the
     * copy. Any IOException propagates to the caller instead of being turned into false.
     */
    public static boolean copyFilePreKitKat(File source, File target, Long lastModifiedDate) throws IOException {
        if (source == null || target == null) {
            return false;
        }
        String sourcePath = source.getAbsolutePath();
        String targetPath = target.getAbsolutePath();
        if(sourcePath.equals(targetPath)){
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[50000];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Each stream is nulled right after a successful close so the finally block does not
            // close it a second time; on an exception the finally block closes whichever stream is
            // still open.
            in.close();
            in = null;
            out.close();
            out = null;
            if(lastModifiedDate!=null){
                setLastModifiedDate(target, lastModifiedDate);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * True only when the path lies under a framework-managed root and no persisted read/write tree
     * grant matches that root's folder name, meaning the user still has to pick the card in the
     * system picker.
     */
    public static boolean needShowStorageAccessFrameworkForSDCardPicker(String path) {
        return useStorageAccessFramework(path)
                && getPersistedDocumentFileWithWritePermission(StorageUtils.getSDCardOrUSBRoot(path)) == null;
    }

    /**
     * Plain prefix match: a null path or a null root list gives false, and the first root the path
     * starts with gives true.
     */
    public static boolean useStorageAccessFramework(String path) {
        ArrayList<String> rootsThatNeedStorageAccessFramework = StorageUtils.getRootsThatNeedStorageAccessFramework();
        if (rootsThatNeedStorageAccessFramework != null) {
            for (String writablePath : rootsThatNeedStorageAccessFramework) {
                if (path != null && path.startsWith(writablePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates a new document named after outputFile inside the folder URI granted for its parent,
     * then opens a stream to it. A null from createDocument or a FileNotFoundException on open
     * yields null. A FileNotFoundException from createDocument is not caught and reaches the
     * caller as an IOException.
     */
    public static OutputStream getSAFOutputStream(File outputFile) throws IOException {
        Uri dirUri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(outputFile.getParent());
        Uri newFileUri = DocumentsContract.createDocument(
                Globals.mApplicationContext.getContentResolver(),
                dirUri,
                "application/octet-stream",
                outputFile.getName());
        if (newFileUri == null) {
            return null;
        } else {
            try {
                return Globals.mApplicationContext
                        .getContentResolver().openOutputStream(newFileUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * The output document is created before the source is opened, so a missing source still leaves
     * a new empty document behind. out may be null here; copyFile(InputStream, OutputStream) then
     * reports false.
     */
    public static boolean copyFileLollipop(File source, File target, Long lastModifiedDate) throws IOException {
        OutputStream out = getSAFOutputStream(target);

        InputStream in = null;
        try {
            in = new FileInputStream(source.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return false;
        }

        boolean succes = copyFile(in, out);
        try {
            in.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
       // The date step runs only after a successful copy, and only when a date was supplied.
       if(succes && lastModifiedDate!=null){
            setLastModifiedDate(target, lastModifiedDate);
       }
        return succes;
    }

    /**
     * preferOldMethod wins over everything and always uses direct file streams. Otherwise the
     * framework is used when the global flag is set or the destination is under a framework root.
     */
    public static boolean copyFile(File source, File target, Long lastModifiedDate, boolean preferOldMethod) throws IOException, GalleryAppException {
        String destinationPath = target.getAbsolutePath();
        boolean useSAF = false;
        if (!Globals.mustUseSAFForAllFiles()) {
            useSAF = useStorageAccessFramework(destinationPath);
        } else {
            useSAF = true;
        }
        if (preferOldMethod) {
            return copyFilePreKitKat(source, target, lastModifiedDate);
        } else if (!useSAF) {
            return copyFilePreKitKat(source, target, lastModifiedDate);
        } else {
            return copyFileLollipop(source, target, lastModifiedDate);
        }
    }

    public static boolean copyFile(File source, File target) throws IOException, GalleryAppException {
        return copyFile(source, target, null, false);
    }

    /**
     * The opened flag makes the finally block close the input stream only when
     * target.getOutputStream throws, and the exception still propagates. After the copy, both
     * streams are closed here whatever the result.
     */
    public static boolean copyFile(UniversalFile source, UniversalFile target) throws IOException, GalleryAppException {
        InputStream in = source.getInputStream();
        OutputStream out = null;
        boolean opened = false;
        try {
            out = target.getOutputStream();
            opened = true;
        } finally {
            if (!opened && in != null) {
                in.close();
            }
        }
        boolean success = copyFile(in, out);
        if (in != null) {
            in.close();
        }
        if (out != null) {
            out.close();
        }
        return success;
    }

    /**
     * out is closed in the finally block on every path, including when the source file cannot be
     * opened, which returns false.
     */
    public static boolean copyFile(String in, OutputStream out) {
        InputStream input = null;
        try {
            input = new FileInputStream(in);
            return copyFile(input, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Neither flushes nor closes either stream; the caller owns both. Returns false for a null
     * output or any IOException during the copy.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        if(out ==null){
            return false;
        }
        try {
            int length;
            byte[] buffer = new byte[50000];
            while ((length = in.read(buffer)) > 0) {

                out.write(buffer, 0, length);

            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes MediaStore rows whose data column equals the path from every content URI that
     * CommonFunctions supplies, then deletes the file itself. The file deletion runs even when
     * rows were removed. The result is true if either step removed something, so a file with no
     * MediaStore row still counts as deleted.
     */
    public static boolean deleteFileAsFileAndFromMediaStore(String path) throws IOException {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        CommonFunctions.getContentUris(imageUris,  videoUris);
        int numRowsDeleted = 0;
        for (Uri uri:imageUris) {
            numRowsDeleted += Globals.mApplicationContext.getContentResolver().delete(
                    uri,
                    MediaStore.Images.ImageColumns.DATA + " = ?",
                    new String[] { path });
        }
        for (Uri uri:videoUris) {
            numRowsDeleted += Globals.mApplicationContext.getContentResolver().delete(
                    uri,
                    MediaStore.Images.ImageColumns.DATA + " = ?",
                    new String[] { path });
        }
        boolean result = deleteFileAsFile(new File(path));
        if(numRowsDeleted!=0 || result){
            return true;
        }
        return false;
    }


    /**
     * file is the folder that should receive the .nomedia entry. Under the framework the folder's
     * document URI becomes the parent for the new document; otherwise "/.nomedia" is appended to
     * the folder path.
     */
    public static boolean createNoMediaFile(File file) throws IOException {

        boolean success;
        if (useStorageAccessFramework(file.getAbsolutePath())) {
            String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());
            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            String nomediaPath = file.getAbsolutePath();
            // Skips the root and the following slash, e.g. root "/mnt/sd" and path "/mnt/sd/Pics"
            // give "Pics". The path must be longer than the root, or substring throws
            // StringIndexOutOfBoundsException.
            String relativePath = nomediaPath.substring(sdCardRoot.length() + 1);
            Uri nomediaFileUri = FileUtils.getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), false);

            if (nomediaFileUri == null) {
                return false;
            }
            Uri createdNomediaUri = DocumentsContract.createDocument(
                    Globals.mApplicationContext.getContentResolver(),
                    nomediaFileUri,
                    "application/octet-stream",
                    ".nomedia");
            // the Storage Access Framework branch reports whether the document was created
            success = createdNomediaUri != null;
        } else {
            success = createNomediaFilePreKitKat(file.getAbsolutePath());
        }
        return success;
    }

    /**
     * Returns true when the entry already exists as well as when it is newly created. Only an
     * IOException from createNewFile gives false.
     */
    public static boolean createNomediaFilePreKitKat(String dirPath) {
        File nomedia = new File(dirPath + "/.nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFolder(String sourceDirectory) {
        boolean success;

        if (useStorageAccessFramework(sourceDirectory)) {
            String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(sourceDirectory);

            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            String relativePath = sourceDirectory.substring(sdCardRoot.length() + 1);
            Uri fileUri = getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), false);
            if (fileUri == null) {
                return false;
            }
            // folders under the Storage Access Framework are not deleted here
            success = false;
        } else {
            // File.delete removes a directory only when it is empty, so a folder that still has
            // entries yields false.
            File fileToDelete = new File(sourceDirectory);
            fileToDelete.list();
            success = fileToDelete.delete();
        }
        return success;
    }

    public static boolean deleteFileUsingSAF(String sourceDirectory)
            throws IOException {
        File fileToDelete = new File(sourceDirectory);
        return deleteFileAsFileWithSAF(fileToDelete);
    }


    /**
     * Compares only the tree's display name with the file's last path segment, so two roots with
     * the same folder name both match.
     */
    public static boolean uriAndFileEquals(Context context, Uri uri, File file) {
        DocumentFile df = DocumentFile.fromTreeUri(context, uri);
        String df_name = df.getName();
        String f_name = file.getName();
        if (f_name.equals(df_name)) {
            return true;
        }

        return false;
    }

    public static Uri getPersistedUriWithWritePermission(String root) {
        List<UriPermission> persistedPermissions = Globals.mApplicationContext.getContentResolver()
                .getPersistedUriPermissions();
        File fileToSearch = new File(root);
        for (UriPermission uriPermission : persistedPermissions) {
            // Long.MIN_VALUE is the platform's marker for a grant that was never persisted, so
            // such entries are skipped.
            if (Long.MIN_VALUE == uriPermission.getPersistedTime()) {
                continue;
            }
            if (!uriPermission.isWritePermission()) {
                continue;
            }
            if (!uriPermission.isReadPermission()) {
                continue;
            }
            // The first grant with both read and write access whose tree name matches the root's
            // name is returned; later matches are not examined.
            if (uriAndFileEquals(Globals.mApplicationContext, uriPermission.getUri(), fileToSearch)) {
                return uriPermission.getUri();
            }
        }
        return null;
    }

    public static DocumentFile getPersistedDocumentFileWithWritePermission(String rootPath) {
        Uri uri = getPersistedUriWithWritePermission(rootPath);
        if (uri != null) {
            return DocumentFile.fromTreeUri(Globals.mApplicationContext, uri);
        }
        return null;
    }

    /**
     * Builds a string of the form yyyyMMdd.HHmmss in the default time zone. Calendar months start
     * at 0, so a month index of 2 becomes 3 and prints as "03".
     */
    public static String getLastModifiedDateForTouch(long lastModified) {
        String date = "";
        Date lastModification;
        lastModification = new Date(lastModified);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastModification);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year < 1000) {
            year += 1900;
        }
        // HOUR_OF_DAY is the 24-hour field, so values run from 0 to 23.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        DecimalFormat df = new DecimalFormat("0000");
        DecimalFormat df2 = new DecimalFormat("00");
        date = df.format(year) + df2.format(month) + df2.format(day) + "." + df2.format(hour) + df2.format(minute) + df2.format(second);
        return date;
    }


    public static void setLastModifiedDate(File file, long lastModifiedDate) {
        String storageDir = StorageUtils.getInternalStorageRoot();
        String sdCardDir = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());

        // only checks whether the file is on shared storage; the date itself is left unchanged
        boolean isOnShared = false;
        // Null or empty roots are skipped; the SD card or USB root is checked only when the
        // internal root did not match.
        if (storageDir !=null && !storageDir.equals("")) {
            isOnShared = file.getAbsolutePath().startsWith(storageDir);
        }
        if (!isOnShared) {
            if (sdCardDir !=null && !sdCardDir.equals("")) {
                isOnShared = file.getAbsolutePath().startsWith(sdCardDir);
            }
        }
    }

    /**
     * Tries a move first. If that fails it copies and deletes the source, and the result then
     * reflects the copy only, not whether the deletion worked.
     */
    public static boolean moveOrCopyAndDeleteFile(UniversalFile sourceFile, UniversalFile targetFile) throws IOException, GalleryAppException {
        boolean success = moveFile(sourceFile, targetFile);
        if (!success) {
            success = copyFile(sourceFile, targetFile);
            if (success) {
                sourceFile.delete();
            }
        }
        return success;
    }

    public static boolean moveFile(UniversalFile sourceFile, UniversalFile targetFile) throws IOException, GalleryAppException {
        boolean success = false;
        // The document move needs API 24 (N) and both files on the same SD card or USB root. Any
        // other case, or a failed document move, falls back to renameTo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                isSameRootUsbOrSDCard(sourceFile, targetFile)) {
            if (sourceFile.exists()) {
                success = moveFileOnSDCardOrUsb(sourceFile, targetFile);
            }
        }
        if(!success){
            success = sourceFile.renameTo(targetFile);
        }
        return success;
    }
    public static boolean moveFileOld(File sourceFile, File targetFile, Long lastModifedDate) throws IOException, GalleryAppException {
        boolean success = false;

        success = sourceFile.renameTo(targetFile);

        if(success && lastModifedDate!=null){
            setLastModifiedDate(targetFile, lastModifedDate);
        }

        return success;
    }

    /**
     * The supplied date reaches only the direct rename path; the framework path does not receive
     * it.
     */
    public static boolean moveFile(File sourceFile, File targetFile, Long lastModifedDate) throws IOException, GalleryAppException {
        boolean useSAF = Globals.mustUseSAFForAllFiles() || useStorageAccessFramework(targetFile.getAbsolutePath());
        if (useSAF) {
            return moveFileWithSAF(sourceFile, targetFile);
        }
        return moveFileOld(sourceFile, targetFile, lastModifedDate);
    }



    /**
     * Null when the file is under no SD card or USB root or no persisted grant matches that root.
     * Otherwise the path relative to the root is turned into a document URI.
     */
    public static Uri getUriForPath(File file) {
        String fullPath = file.getAbsolutePath();
        String root = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());
        if(root == null) {
            return null;
        }
        DocumentFile persistedFile = FileUtils.getPersistedDocumentFileWithWritePermission(root);
        if (persistedFile != null) {
            String relativePath = fullPath.substring(root.length() + 1);
            return getUriForPath(relativePath, root, persistedFile.getUri(), false);
        }
        return null;
    }
    /**
     * Both files must be UniversalLocalFile instances whose absolute paths start with the same SD
     * card or USB root; any null argument gives false.
     */
    public static boolean isSameRootUsbOrSDCard(UniversalFile sourceFile, UniversalFile targetFile){
        if(sourceFile == null || targetFile == null){
            return false;
        }
        if(!(sourceFile instanceof UniversalLocalFile) || !(targetFile instanceof UniversalLocalFile)){
            return false;
        }
        for(String root : StorageUtils.getSDAndUSBCardRoots(null)){
            if(sourceFile.getAbsolutePath().startsWith(root) && targetFile.getAbsolutePath().startsWith(root)){
                return true;
            }
        }
        return false;
    }

    public static boolean moveFileWithSAF(File sourceFile, File targetFile) {

        boolean result = false;
        String sourceFolderPath = sourceFile.getParent();
        String targetFolder = targetFile.getParent();
        // The source file's own URI comes from the folder helper, just like the two parent folder
        // URIs. Only targetFile's parent folder is used, not its name.
        Uri sourceUri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(sourceFile.getAbsolutePath());
        Uri sourceFolderUri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(sourceFolderPath);
        Uri destinationFolderUri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(targetFolder);
        try {
            Uri targetUri = null;

                // moveDocument returns the moved document's new URI, or null when the provider
                // cannot move it. The three listed exceptions give false.
                targetUri = DocumentsContract.moveDocument
                        (Globals.mApplicationContext.getContentResolver(), sourceUri, sourceFolderUri,
                                destinationFolderUri);
                result = targetUri != null;
        }catch (FileNotFoundException finfe) {
            finfe.printStackTrace();
            return false;
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            return false;
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }


        return result;
    }


    /**
     * The card root is derived from the target path and then cut off the source path, so both must
     * sit under the same root. Under the framework only the target's last name segment is applied
     * by renameDocument.
     */
    public static boolean renameFolder(File sourceFile, File targetFolder) {
        boolean result = false;
        if (useStorageAccessFramework(targetFolder.getAbsolutePath()) ) {
            String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(targetFolder.getAbsolutePath());

            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            String folderPath = sourceFile.getAbsolutePath();
            String relativePath = folderPath.substring(sdCardRoot.length() + 1);
            Uri oldFolderUri = FileUtils.getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), false);
            if (oldFolderUri != null) {

                try {
                    Uri newFolderUri = DocumentsContract.renameDocument(Globals.mApplicationContext.getContentResolver(),
                            oldFolderUri,
                            targetFolder.getName());
                    result = newFolderUri != null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = false;
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                    result = false;
                }

            }
        } else {
            result = sourceFile.renameTo(targetFolder);
        }
        return result;
    }

    /**
     * Same flow as renameFolder, but only FileNotFoundException is caught. Other runtime
     * exceptions from the provider reach the caller.
     */
    public static boolean rename(File oldFile, File newFile) {
        boolean result = false;
        if (useStorageAccessFramework(newFile.getAbsolutePath()) ) {
            String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(newFile.getAbsolutePath());

            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            String folderPath = oldFile.getAbsolutePath();
            String relativePath = folderPath.substring(sdCardRoot.length() + 1);
            Uri oldFileUri = FileUtils.getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), false);
            if (oldFileUri != null) {

                try {
                    Uri renamedFileUri = DocumentsContract.renameDocument(Globals.mApplicationContext.getContentResolver(),
                            oldFileUri,
                            newFile.getName());
                    result = renamedFileUri != null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = false;
                }

            }
        } else {
            result = oldFile.renameTo(newFile);
        }
        return result;
    }

    /**
     * Returns false below API 24 or when the target is not under a framework root. getUriForPath
     * with childOfPath true gives the parent folders' URIs needed by moveDocument. Any of the
     * three caught exceptions leaves the result false.
     */
    public static boolean moveFileOnSDCardOrUsb(UniversalFile oldFile, UniversalFile newFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        boolean result = false;
        boolean isOnExtSdCard = useStorageAccessFramework(newFile.getAbsolutePath());
        String sdCardRoot;
        String relativePath, relativeTargetPath;
        Uri fileUri, oldFileParentUri, newFileParentUri;
        if (isOnExtSdCard ) {
            sdCardRoot = StorageUtils.getSDCardOrUSBRoot(newFile.getAbsolutePath());

            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            String folderPath = oldFile.getAbsolutePath();
            relativePath = folderPath.substring(sdCardRoot.length() + 1);
            relativeTargetPath = newFile.getAbsolutePath().substring(sdCardRoot.length() + 1);
            fileUri = FileUtils.getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), false);
            oldFileParentUri = FileUtils.getUriForPath(relativePath, sdCardRoot, sdCard.getUri(), true);
            newFileParentUri = FileUtils.getUriForPath(relativeTargetPath, sdCardRoot, sdCard.getUri(), true);
            if (fileUri != null) {

                try {
                    Uri resultFileUri = DocumentsContract.moveDocument(Globals.mApplicationContext.getContentResolver(),
                            fileUri,
                            oldFileParentUri,
                            newFileParentUri);

                    String newName = newFile.getName();
                    String oldName = oldFile.getName();
                    // the moved document keeps its old name, so rename it when the target name differs
                    if (resultFileUri != null && !(oldName.equals(newName)))
                    {
                        resultFileUri = DocumentsContract.renameDocument(Globals.mApplicationContext.getContentResolver(), resultFileUri, newName);
                    }
                    result = resultFileUri != null;

                } catch (FileNotFoundException finfe) {
                    finfe.printStackTrace();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * out is closed only after the whole copy succeeds. On an exception out is not closed here,
     * while the input stream is always closed.
     */
    public static boolean copyToOutputStream(OutputStream out, String oldLocation) {

        // Reads at most 50000 bytes per call into the buffer.
        byte[] buffer = new byte[50001];
        BufferedInputStream bufferedInputStream = null;

        try {

            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(oldLocation)));

            int bytesRead;

            while ((bytesRead = bufferedInputStream.read(buffer, 0, 50000)) != -1) {

                out.write(buffer, 0, bytesRead);

            }

            bufferedInputStream.close();

            out.close();
            return true;

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Only name and docFile are used: the search looks among docFile's direct children.
     */
    public static DocumentFile findFile(String name, String path, DocumentFile docFile) {
        return docFile.findFile(name);
    }


    /**
     * E.g. "DCIM/Camera/a.jpg" with "/" gives "DCIM/Camera"; a string without the separator gives
     * "".
     */
    private static String substringBeforeLast(String str, String separator) {
        int pos = str.lastIndexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(0, pos);
    }


    /**
     * With childOfPath true the last segment is dropped to address the parent folder. The relative
     * path is appended to the tree's document ID with no separator added, and the result is always
     * built under the external storage provider authority, whatever authority treeUri carries.
     */
    public static Uri getUriForPath(String path, String treeRoot, Uri treeUri, boolean childOfPath) {
        String relativePath = childOfPath ? FileUtils.substringBeforeLast(path, "/") : path;
        String treeDocID = DocumentsContract.getTreeDocumentId(treeUri);
        Uri externalStorageTreeUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", treeDocID);
        String id = treeDocID + relativePath;
        return DocumentsContract.buildDocumentUriUsingTree(externalStorageTreeUri, id);
    }

    /**
     * Returns the full path if the folder already exists. If the parent exists, it creates one
     * level. Otherwise it first recurses to create the parent chain, e.g. ("/mnt/sd/A", "B") with
     * A missing calls itself with ("/mnt/sd", "A") and then creates B. A null parent, or any
     * failed level, yields null.
     */
    public static String mkdirsPostLollipop(String folderPath, String filePath) {
        String fullPath = joinParentPathAndFolderName(folderPath, filePath);
        File file = new File(fullPath);
        if (file.exists()) {
            return fullPath;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return null;
        }
        if (parent.exists()) {
            if (mkdirPostLollipop(folderPath, filePath) != null) {
                return fullPath;
            }
            return null;
        }
        if (mkdirsPostLollipop(parent.getParent(), parent.getName()) != null && mkdirPostLollipop(folderPath, filePath) != null) {
            return fullPath;
        }
        return null;
    }

    /**
     * Creates one folder through the granted URI of folderPath and returns the new document's URI
     * string, not a file path. A null parent URI or FileNotFoundException gives null.
     */
    public static String mkdirPostLollipop(String folderPath, String folderName) {
        String folderPathToCreate = joinParentPathAndFolderName(folderPath, folderName);

        Uri parentUri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(new File(folderPathToCreate).getParent());
        if (parentUri == null) {
            return null;
        }
        Uri createdFolderUri;
        try {
            createdFolderUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(),
                    parentUri,
                    DocumentsContract.Document.MIME_TYPE_DIR,
                    folderName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return createdFolderUri.toString();
    }

    public static String mkdirPreKitKat(File folder) {
        if (folder.mkdir()) {
            return folder.getAbsolutePath();
        }
        return null;
    }

    /**
     * Direct branch: File.mkdirs also returns false when the folder already exists, so an existing
     * folder yields null here, unlike the framework branch.
     */
    public static String mkdirs(String folderPath, String folderName) {
        boolean status;
        if (useStorageAccessFramework(joinParentPathAndFolderName(folderPath, folderName)) ) {
            return mkdirsPostLollipop(folderPath, folderName);
        }
        String destinationPath = joinParentPathAndFolderName(folderPath, folderName);
        status = new File(destinationPath).mkdirs();
        if (!status) {
            return null;
        }
        return destinationPath;
    }

    /**
     * Paths that CommonFunctions recognises as custom URIs are created through the granted URI and
     * return a URI string; everything else returns a file path from mkdirs.
     */
    public static String mkdir(String folderPath, String folderName) {
        if(CommonFunctions.isFromCustomUri(folderPath)){
            return mkdirFromCustomUri(folderPath, folderName);
        }
        return mkdirs( folderPath,  folderName);
    }

    public static String mkdirFromCustomUri(String folderPath, String folderName) {
        Uri parentUri = FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(folderPath));
        if (parentUri == null) {
            return null;
        }
        Uri createdFolderUri;
        try {
            createdFolderUri = DocumentsContract.createDocument(Globals.mApplicationContext.getContentResolver(),
                    parentUri,
                    DocumentsContract.Document.MIME_TYPE_DIR,
                    folderName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return createdFolderUri.toString();
    }

    /**
     * The global flag routes every deletion through the framework; otherwise MediaStore rows are
     * removed as well.
     */
    public static boolean deleteFile(File file) throws IOException {
        if (Globals.mustUseSAFForAllFiles()) {
            return deleteFileUsingSAF(file.getAbsolutePath());
        }else{
            return deleteFileAsFileAndFromMediaStore(file.getAbsolutePath());
        }
    }
    
    public static boolean deleteFileAsFile(File file) throws IOException {
        boolean result = false;
        if (useStorageAccessFramework(file.getAbsolutePath())
        ) {
            String sdCardRoot = StorageUtils.getSDCardOrUSBRoot(file.getAbsolutePath());
            DocumentFile sdCard = getPersistedDocumentFileWithWritePermission(sdCardRoot);
            if (sdCard == null) {
                return false;
            }

            Uri fileToDeleteUri = getUriForPath(file);
            if (fileToDeleteUri != null) {
                try {
                    // A file that no longer exists, or a FileNotFoundException from the provider,
                    // counts as deleted. An IllegalArgumentException leaves the result false.
                    if (file.exists()) {
                        result = DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(),
                                fileToDeleteUri);
                    } else {
                        result = true;
                    }
                } catch (FileNotFoundException e) {
                    result = true;
                } catch (IllegalArgumentException e) {
                }
            }
        } else {
            result = deleteFilePreKitKat(file);
        }
        file.lastModified();
        return result;
    }
    public static boolean deleteFileAsFile2(File file) throws IOException {
        // The URI is looked up with the folder helper even though the argument is a file; no
        // matching grant gives false.
        Uri uri = FolderPermissionsHelper.getUriWithPermissionForFolderPath(file.getAbsolutePath());
        if(uri == null){
            return false;
        }
        return DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(),
                uri);
    }
       public static boolean deleteFileAsFileWithSAF(File file) throws IOException {
        Uri uri = FolderPermissionsHelper.getUriWithPermissionForFilePath(file.getAbsolutePath());
        return DocumentsContract.deleteDocument(Globals.mApplicationContext.getContentResolver(),
                uri);
    }
    public static boolean deleteFilePreKitKat(File file) {
        return file.delete();
    }
    /**
     * Joins with a single "/", e.g. "/a" and "b" give "/a/b"; a folderPath ending in "/" produces
     * a double slash.
     */
    public static String joinParentPathAndFolderName(String folderPath,
                                                      String regularFolderFullName) {
        return folderPath + "/" + regularFolderFullName;
    }
}
