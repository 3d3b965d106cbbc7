/*
 * Runs file-management jobs off the main thread, one queued intent at a time, and reports each
 * outcome by local broadcast. onHandleIntent reads a numeric task type and its arguments from the
 * extras. It then calls a helper that hides or shows folders, deletes, copies, rotates, renames,
 * converts, or moves items into or out of the recycle bin, and it collects a user-facing error
 * string in mErrorMessage. Recycle-bin moves copy each file to a UUID-named location, record it in
 * the database and then delete the source. The finished broadcast carries errorMessage and
 * taskType, and for some tasks it also carries folder lists or rename results.
 */
package com.dordavio.quicksimplegallery.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.BatchRenameManager;
import com.dordavio.quicksimplegallery.classes.BatchRenameResult;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FileUtils;
import com.dordavio.quicksimplegallery.classes.FileUtilsNew;
import com.dordavio.quicksimplegallery.classes.GalleryAppException;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageReaderHelperInfo;
import com.dordavio.quicksimplegallery.classes.UniversalFile;
import com.dordavio.quicksimplegallery.classes.UniversalLocalFile;
import com.dordavio.quicksimplegallery.classes.UniversalMediaStoreFile;
import com.dordavio.quicksimplegallery.heifwriter.HeifWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class LongTaskService extends IntentService {

    /**
     * Task codes are read from the taskType extra and echoed back in the finished broadcast. -1
     * means the code is missing, so no task may use it.
     */
    public static final int TASK_CREATE_NOMEDIA_FILE = 1;
    public static final int TASK_DELETE_NOMEDIA_FILE = 2;
    public static final int TASK_DELETE_IMAGES = 3;
    public static final int TASK_COPY_MOVE_IMAGES = 4;
    public static final int TASK_DELETE_FOLDERS = 5;
    public static final int TASK_ROTATE_IMAGES = 6;
    public static final int TASK_MOVE_TO_RECYCLE_BIN = 7;
    public static final int TASK_REMOVE_FROM_RECYCLE_BIN = 8;
    public static final int TASK_RESTORE_FROM_RECYCLE_BIN = 9;
    public static final int TASK_MOVE_FOLDERS_TO_RECYCLE_BIN = 10;
    public static final int TASK_CONVERT_HEIC_TO_JPG = 11;
    public static final int TASK_BATCH_RENAME = 12;
    public static final int TASK_MOVE_TO_RECYCLE_BIN_USING_MEDIA_STORE = 13;

    /**
     * Error text for the current task; null means success. Helpers that catch exceptions overwrite
     * it, so when several steps fail only the last message survives.
     */
    public String mErrorMessage;
    public int mTaskType;
    /**
     * Replaced with a fresh intent for every handled intent, so extras put on it for one task do
     * not carry over to later tasks.
     */
    Intent sendIntent = new Intent("com.dordavio.quicksimplegallery.longtaskservice.finished");

    /**
     * IntentService requires a no-argument constructor; the name labels its worker thread.
     */
    public LongTaskService() {
        super("LongTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An intent without extras or without a taskType returns here with no broadcast, so
        // nothing tells the caller that it was ignored.
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // Get the task type
        mTaskType = extras.getInt("taskType", -1);
        if (mTaskType == -1)
            return;

        // The service instance is reused for queued intents, so the previous task's error and
        // extras are cleared before this one runs; otherwise they would show up in this task's
        // broadcast.
        mErrorMessage = null;
        sendIntent = new Intent(sendIntent.getAction());

        // Depending on the task, we may not need/have all of these params
        // or use the params with different meanings:
        // selectedFolders, selectedImages, selectedUuids, batchRenamePattern, targetPath, isCopy, rotation
        ArrayList<String> selectedFolders = extras.getStringArrayList("selectedFolders");
        ArrayList<String> selectedImages = extras.getStringArrayList("selectedImages");
        ArrayList<String> selectedUuids = extras.getStringArrayList("selectedUuids");
        String batchRenamePattern = extras.getString("batchRenamePattern");
        String targetPath = extras.getString("targetPath");
        // A copy/move request without the isCopy flag copies rather than moves. When absent,
        // rotation is null and both counters are 0.
        boolean isCopy = extras.getBoolean("isCopy", true);
        final Globals.RotateType rotation = (Globals.RotateType) extras.getSerializable("rotation");
        int counterStart = extras.getInt("counterStart");
        int counterInterval = extras.getInt("counterInterval");

        // Only one branch runs. An unknown code skips all of them and still broadcasts, with a
        // null error.
        if (mTaskType == TASK_CREATE_NOMEDIA_FILE) {
            hideFolders(selectedFolders);
        }
        else if (mTaskType == TASK_DELETE_NOMEDIA_FILE) {
            showFolders(selectedFolders);
        }
        else if (mTaskType == TASK_DELETE_IMAGES) {
            // affectedFolders comes from the requested paths, not from what was actually deleted,
            // so it is sent even when deletion partly failed.
            mErrorMessage = FileUtilsNew.deleteImages(selectedImages);
            ArrayList<String> affectedFolders = getFoldersForImages(selectedImages);
            sendIntent.putStringArrayListExtra("affectedFolders", affectedFolders);
        }
        else if (mTaskType == TASK_MOVE_FOLDERS_TO_RECYCLE_BIN) {
            mErrorMessage = moveFoldersToRecycleBin(selectedFolders);
        }
        else if (mTaskType == TASK_MOVE_TO_RECYCLE_BIN) {
            mErrorMessage = moveImagesToRecycleBinUsingSAF(selectedImages);
            ArrayList<String> affectedFolders = getFoldersForImages(selectedImages);
            sendIntent.putStringArrayListExtra("affectedFolders", affectedFolders);
        }
        else if (mTaskType == TASK_MOVE_TO_RECYCLE_BIN_USING_MEDIA_STORE) {
            mErrorMessage = moveImagesToRecycleBinUsingMediaStore(selectedImages);
            ArrayList<String> affectedFolders = getFoldersForImages(selectedImages);
            sendIntent.putStringArrayListExtra("affectedFolders", affectedFolders);
        }
        else if (mTaskType == TASK_DELETE_FOLDERS) {
            mErrorMessage = deleteFolders(selectedFolders);
        }
        else if (mTaskType == TASK_ROTATE_IMAGES) {
            // rotateImages reports only overall success, so any failed image produces the same
            // generic message.
            boolean result = CommonFunctions.rotateImages(selectedImages, rotation);
            if (!result) {
                mErrorMessage = CommonFunctions.getString(R.string.general_error);
            }
        }
        else if (mTaskType == TASK_COPY_MOVE_IMAGES) {
            sendIntent.putExtra("isCopy", isCopy);
            // This list is computed from the requested source paths before copyImages runs.
            ArrayList<String> pathsFromDownloadsFolder = CommonFunctions.getPathsFromDownloadsFolders(selectedImages);
            sendIntent.putStringArrayListExtra("pathsFromDownloadsFolder", pathsFromDownloadsFolder);

            mErrorMessage = FileUtilsNew.copyImages(selectedImages, targetPath, isCopy);
        }
        else if (mTaskType == TASK_REMOVE_FROM_RECYCLE_BIN) {
            mErrorMessage = removeImagesFromRecycleBin(selectedUuids);
        }
        else if (mTaskType == TASK_RESTORE_FROM_RECYCLE_BIN) {
            mErrorMessage = restoreImagesFromRecycleBin(selectedUuids);
        }
        else if (mTaskType == TASK_CONVERT_HEIC_TO_JPG) {
            mErrorMessage = convertImagesToJpg(selectedImages);
        }
        // Handle batch rename
        else if (mTaskType == TASK_BATCH_RENAME) {
            // The per-file results go into the broadcast so the receiver can match old names to
            // new ones. The error message is a single generic string if any file failed.
            ArrayList<BatchRenameResult> renameResults = batchRename(selectedImages, batchRenamePattern, counterStart, counterInterval);
            ArrayList<String> affectedFolders = getFoldersForImages(selectedImages);
            sendIntent.putStringArrayListExtra("affectedFolders", affectedFolders);
            sendIntent.putExtra("renameResults", renameResults);
            mErrorMessage = getErrorMessage(renameResults);
        }

        // LocalBroadcastManager keeps the broadcast inside this app's process; receivers tell
        // tasks apart by taskType.
        sendIntent.putExtra("errorMessage", mErrorMessage);
        sendIntent.putExtra("taskType", mTaskType);
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(sendIntent);
        return;
    }

    /** Hides selected folders by creating a .nomedia file in them **/
    public void hideFolders(ArrayList<String> selectedFoldersPath) {
        // A null list returns before any work and leaves the error null.
        if (selectedFoldersPath == null)
            return;
        try {
            // The 800 ms pause runs once, before the loop. An exception in any folder ends the
            // loop, so later folders are neither marked nor rescanned, and only that exception's
            // message is kept.
            Thread.sleep(800);
            for (String folderPath : selectedFoldersPath) {
                // An existing .nomedia file is left as is; the media scanner skips folders that
                // contain one, and the rescan below asks it to apply that.
                UniversalFile nomediaFile = UniversalFile.getInstance(folderPath, ".nomedia");
                if (!nomediaFile.exists()) {

                    nomediaFile.createNewFile();
                }
                CommonFunctions.notifyMediaScannerToRescanFile(folderPath);
            }
        }
        catch (Exception e) {
            mErrorMessage = e.getMessage();
        }
    }

    /** Shows hidden folders by deleting .nomedia files from them */
    void showFolders(ArrayList<String> selectedFoldersPath) {
        // Find the .nomedia file and delete it
        try {

            // Unlike hideFolders there is no null check, so a null list throws inside the try and
            // ends up in the outer catch. Here the 800 ms pause runs once per folder.
            for (String folderPath : selectedFoldersPath) {
                Thread.sleep(800);
                File nomediaFile = new File(folderPath + "/.nomedia");
                if (nomediaFile.exists()) {

                    // First delete the file
                    FileUtilsNew.deleteFile(nomediaFile);
                    // File still exists so something went wrong
                    if (nomediaFile.exists()) {

                        // Nobody seems to have a definitive answer, but as a last resort, let us
                        // open the file and then close it
                        try {
                            @SuppressWarnings("resource")
                            FileInputStream fIn = new FileInputStream(nomediaFile);
                            fIn.close();
                        }
                        catch (Exception e) {
                            mErrorMessage = e.getMessage();
                        }
                    }
                }

                // The rescan runs for every folder, including those that had no .nomedia file.
                CommonFunctions.notifyMediaScannerToRescanFile(folderPath);
            }
        }

        catch (Exception e) {
            mErrorMessage = e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * Copies the list into the array that MediaScannerConnection.scanFile expects. Null MIME types
     * let the scanner infer them from the file extensions. There is no completion callback, so
     * scanning goes on after this method returns.
     */
    void notifyMediaScanner(ArrayList<String> listOfAffectedImages) {
        String[] paths = new String[listOfAffectedImages.size()];
        int i = 0;
        for (String path : listOfAffectedImages)
            paths[i++] = path;
        MediaScannerConnection.scanFile(Globals.mApplicationContext, paths, null, null);
    }

    /** Deletes folders **/
    public String deleteFolders(ArrayList<String> selectedFoldersPath) {

        ArrayList<String> selectedImages = new ArrayList<String>();
        // The mutex is held only while the image paths are collected, so code that also locks it
        // cannot change those lists during the read; the deletion runs after the lock is released.
        // Folders the scanner has no entry for add nothing, so a selection of only unknown folders
        // passes an empty list to deleteImages.
        synchronized (Globals.mFolderScannerData.mutex) {
            // Create the list of ALL selected images (even if not selected by the user)
            // in the selected folders and only proceed if the list has items
            int selectedFolderCount = selectedFoldersPath.size();
            for (int i = 0; i < selectedFolderCount; i++) {
                String folderPath = selectedFoldersPath.get(i);
                ArrayList<ImageAdapterItem> allImagesForFolder = Globals.mFolderScannerData.getImagesForFolder(folderPath);

                if (allImagesForFolder != null) {
                    for (ImageAdapterItem image : allImagesForFolder) {
                        selectedImages.add(image.imagePath);
                    }
                }
            }
        }
        return FileUtilsNew.deleteImages(selectedImages);

    }

    /**
     * Moves each path into the recycle bin by copy, then delete. An error on one image does not
     * stop the loop, and the last error message is returned.
     */
    public String moveImagesToRecycleBinUsingSAF(ArrayList<String> selectedImages) {

        String errorMessage = null;
        Globals.createRecycleBinFolder();

        ArrayList<String> listOfAffectedImages = new ArrayList<String>();
        for (String selectedImageItem : selectedImages) {

            // A fresh random UUID names the bin copy and keys its database row, so two images with
            // the same name never collide in the bin.
            String uuid = UUID.randomUUID().toString();
            UniversalFile sourceFile = UniversalFile.getInstance(selectedImageItem);
            UniversalFile recycleBinFile = new UniversalLocalFile(CommonFunctions.getRecycleBinFilePath(uuid, selectedImageItem));
            try {
                // The database row and the scan entry are added only after a successful copy. A
                // failed copy leaves the source untouched and only sets the error.
                if (FileUtilsNew.copyFile(sourceFile, recycleBinFile, null, true)) {
                    // Add entry to recycle bin table in database
                    Globals.mDatabaseWrapper.addImageToRecycleBin(uuid, selectedImageItem, recycleBinFile.getAbsolutePath());
                    listOfAffectedImages.add(selectedImageItem);

                    // Create a new sourceFile object and use that. Just in case which we are using seems to have
                    // caches value of exists
                    try {
                        // A failed delete, whether it returns false or throws, does not set the
                        // error. By this point the bin copy and its database row already exist.
                        boolean deleted = UniversalFile.getInstance(selectedImageItem, false).delete();
                        if (!deleted) {
                            // For traditional file, we may be able to use plain Java API and still get a bit of
                            // deletion
                            File f = new File(selectedImageItem);
                            FileUtilsNew.deleteFile(f);
                        }

                    }
                    catch (Exception e) {
                    }

                }
                else {
                    errorMessage = CommonFunctions.getString(R.string.listOfImages_errorMovingToRecycleBin);
                }
            }
            catch (IOException | GalleryAppException e) {
                e.printStackTrace();
                errorMessage = CommonFunctions.getString(R.string.listOfImages_errorMovingToRecycleBin);
            }
        }

        // Only paths that were copied into the bin are scanned.
        notifyMediaScanner(listOfAffectedImages);
        return errorMessage;
    }


    /**
     * Same flow as the SAF version, but each item is a content URI wrapped as a media-store file.
     * The database stores the file's resolved absolute path, not the URI.
     */
    public String moveImagesToRecycleBinUsingMediaStore(ArrayList<String> selectedImages) {

        String errorMessage = null;
        Globals.createRecycleBinFolder();

        ArrayList<String> listOfAffectedImages = new ArrayList<String>();

        ContentResolver contentResolver = getContentResolver();

        for (String selectedImageItem : selectedImages) {

            String uuid = UUID.randomUUID().toString();
            try {
                UniversalFile sourceFile = new UniversalMediaStoreFile(Uri.parse(selectedImageItem), contentResolver);
                UniversalFile recycleBinFile = new UniversalLocalFile(CommonFunctions.getRecycleBinFilePath(uuid, selectedImageItem));
                if (FileUtilsNew.copyFile(sourceFile, recycleBinFile, null, true)) {
                    // Add entry to recycle bin table in database
                    Globals.mDatabaseWrapper.addImageToRecycleBin(uuid, sourceFile.getAbsolutePath(), recycleBinFile.getAbsolutePath());
                    listOfAffectedImages.add(sourceFile.getAbsolutePath());

                    // Unlike the SAF version, a failed delete here does set the error message.
                    boolean deleted = sourceFile.delete();
                    if (deleted == false) {
                        errorMessage = CommonFunctions.getString(R.string.listOfImages_errorMovingToRecycleBin);
                    }
                }
                else {
                    errorMessage = CommonFunctions.getString(R.string.listOfImages_errorMovingToRecycleBin);
                }
            }
            catch (IOException | GalleryAppException | NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
                errorMessage = CommonFunctions.getString(R.string.listOfImages_errorMovingToRecycleBin);
                // Any of these exceptions, including a bad URI or a null value, stops the whole
                // batch. Items already moved stay moved and are still scanned below.
                break;
            }
        }

        notifyMediaScanner(listOfAffectedImages);
        return errorMessage;
    }


    String removeImagesFromRecycleBin(ArrayList<String> selectedUuids) {

        // Indexes every bin row by UUID so each selected UUID is a single map lookup. A UUID with
        // no row puts null into the list passed to the batch delete.
        ArrayList<ImageAdapterItem> recycleBinItems = Globals.mDatabaseWrapper.loadRecycleBinItems();
        HashMap<String, ImageAdapterItem> itemsByUuid = new HashMap<String, ImageAdapterItem>();
        for (ImageAdapterItem imageItem : recycleBinItems) {
            itemsByUuid.put(imageItem.recycleBinUuid, imageItem);
        }

        ArrayList<ImageAdapterItem> selectedList = new ArrayList<ImageAdapterItem>();
        for (String selectedUuid : selectedUuids) {
            ImageAdapterItem imageItem = itemsByUuid.get(selectedUuid);
            selectedList.add(itemsByUuid.get(selectedUuid));
        }

        // Batch delete images from database
        Globals.mDatabaseWrapper.deleteImagesFromRecycleBin(selectedList);

        // Returns null, so the broadcast reports no error for this task.
        return null;
    }

    /**
     * Uses the same UUID lookup as removal, then hands the matched rows to the internal restore.
     */
    String restoreImagesFromRecycleBin(ArrayList<String> selectedUuids) {

        ArrayList<ImageAdapterItem> recycleBinItems = Globals.mDatabaseWrapper.loadRecycleBinItems();
        HashMap<String, ImageAdapterItem> itemsByUuid = new HashMap<String, ImageAdapterItem>();
        for (ImageAdapterItem imageItem : recycleBinItems) {
            itemsByUuid.put(imageItem.recycleBinUuid, imageItem);
        }

        ArrayList<ImageAdapterItem> selectedList = new ArrayList<ImageAdapterItem>();
        for (String selectedUuid : selectedUuids) {
            ImageAdapterItem imageItem = itemsByUuid.get(selectedUuid);
            selectedList.add(itemsByUuid.get(selectedUuid));
        }

        // Batch restore files
        return restoreImagesFromRecycleBinInternal(selectedList);
    }

    /**
     * Copies each bin file back to its original path, after re-creating the parent folder, then
     * removes the database row and the bin copy. Errors do not stop the loop, and only restored
     * paths are scanned.
     */
    public String restoreImagesFromRecycleBinInternal(ArrayList<ImageAdapterItem> selectedImages) {

        String errorMessage = null;

        // We need to create list of paths that we will give to Media Scanner for scanning.
        ArrayList<String> listOfAffectedImages = new ArrayList<String>();

        for (ImageAdapterItem selectedImageItem : selectedImages) {

            // In case the original folder has been deleted, we need to re-create it
            File bogusOriginalFile = new File(selectedImageItem.originalPath);
            String originalFolderPath = bogusOriginalFile.getParent();
            Globals.createFolder(originalFolderPath);

            String uuid = UUID.randomUUID().toString();
            UniversalFile recycleBinFile = new UniversalLocalFile(selectedImageItem.recycleBinPath);
            UniversalFile restoreFile = UniversalFile.getInstance(selectedImageItem.originalPath);
            try {
                if (FileUtils.copyFile(recycleBinFile, restoreFile)) {
                    // Remove entry to recycle bin table in database
                    Globals.mDatabaseWrapper.removeRecycleBinItemFromDatabase(selectedImageItem.recycleBinUuid);
                    listOfAffectedImages.add(selectedImageItem.originalPath);

                    // We no longer need the recycle bin file, so delete it
                    recycleBinFile.delete();
                }
                else {
                    errorMessage = CommonFunctions.getString(R.string.listOfImages_errorRestoringMediaFromRecycleBin);
                }
            }
            catch (IOException | GalleryAppException e) {
                e.printStackTrace();
                errorMessage = CommonFunctions.getString(R.string.listOfImages_errorRestoringMediaFromRecycleBin);
            }
        }

        notifyMediaScanner(listOfAffectedImages);
        return errorMessage;
    }

    /**
     * Moves folders one at a time while holding the scanner mutex for the whole run, including the
     * file copies. The last non-null error from any folder is returned.
     */
    public String moveFoldersToRecycleBin(ArrayList<String> selectedFoldersPath) {

        ArrayList<String> selectedImages = new ArrayList<String>();
        String errorMessage = null;
        synchronized (Globals.mFolderScannerData.mutex) {
            // Create the list of ALL selected images (even if not selected by the user)
            // in the selected folders and only proceed if the list has items
            int selectedFolderCount = selectedFoldersPath.size();
            for (int i = 0; i < selectedFolderCount; i++) {
                // The list is cleared for each folder, so each moveImagesToRecycleBinUsingSAF call
                // sees only that folder's images.
                selectedImages.clear();
                String folderPath = selectedFoldersPath.get(i);
                ArrayList<ImageAdapterItem> allImagesForFolder = Globals.mFolderScannerData.getImagesForFolder(folderPath);

                if (allImagesForFolder != null) {
                    for (ImageAdapterItem image : allImagesForFolder) {
                        selectedImages.add(image.imagePath);
                    }
                    String errorMessageForCurrentFolder = moveImagesToRecycleBinUsingSAF(selectedImages);
                    if (errorMessageForCurrentFolder != null) {
                        errorMessage = errorMessageForCurrentFolder;
                    }
                }
            }
        }

        return errorMessage;
    }

    /**
     * Returns null whatever happens, because convertHeicToJpg reports no outcome.
     */
    public String convertImagesToJpg(ArrayList<String> listOfImages) {
        String errorMessage = null;
        for (String image : listOfImages) {
            convertHeicToJpg(image, "/storage/emulated/0/aabb.jpg");
        }

        return errorMessage;
    }

    /**
     * Reads the source's orientation, decodes the image as an upright ARGB_8888 bitmap, and
     * encodes it through HeifWriter in bitmap input mode at quality 100. Exceptions are only
     * printed, so callers cannot tell whether it succeeded.
     */
    public void convertHeicToJpg(String sourcePath, String destinationPath) {

        ImageReaderHelperInfo readerHelperInfo = new ImageReaderHelperInfo();
        CommonFunctions.fillImageReaderHelperInfoFromFile(sourcePath, null, readerHelperInfo);
        Bitmap sourceBitmap = CommonFunctions.rotateBitmap(sourcePath, readerHelperInfo.orientation, null, Bitmap.Config.ARGB_8888);

        try {
            // Input mode 2: bitmap input
            HeifWriter writer = new HeifWriter.Builder(destinationPath, sourceBitmap.getWidth(), sourceBitmap.getHeight(), HeifWriter.INPUT_MODE_BITMAP).setQuality(100).build();
            // Order matters for the writer: start must come before addBitmap, and stop finishes
            // the output before close releases it.
            writer.start();
            writer.addBitmap(sourceBitmap);
            writer.stop(0);
            writer.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Builds one result per image, in list order. A single manager is shared across the loop, so
     * any counter it keeps carries over from one image to the next.
     */
    ArrayList<BatchRenameResult> batchRename(ArrayList<String> selectedImages, String renamePattern, int counterStart, int counterInterval) {
        ArrayList<BatchRenameResult> renameResults = new ArrayList<BatchRenameResult>();

        BatchRenameManager batchRename = new BatchRenameManager();
        batchRename.setCounterStart(counterStart);
        batchRename.setCounterInterval(counterInterval);
        for (String selectedImage : selectedImages) {
            String newFilename = batchRename.getNewFilename(renamePattern, selectedImage);
            File oldFile = new File(selectedImage);

            // A failed rename still gets a result entry below; getErrorMessage later checks mError
            // on these entries.
            String result = CommonFunctions.renameImage(oldFile, newFilename);

            // Let us save the details before and after rename
            String oldFolder = oldFile.getParent();
            BatchRenameResult renameResult = new BatchRenameResult(oldFolder, oldFile.getName(), newFilename, result);
            renameResults.add(renameResult);
        }

        return renameResults;
    }

    /**
     * Turns the per-file results into one generic message if any entry has an error, otherwise
     * null. An empty list gives null.
     */
    String getErrorMessage(ArrayList<BatchRenameResult> renameResults) {
        for (BatchRenameResult result : renameResults) {
            if (result.mError != null)
                return CommonFunctions.getString(R.string.renaming_errorRenamingFailed);
        }
        return null;
    }

    /**
     * Returns the distinct parent folders in the order first seen. For example, /a/x.jpg, /b/y.jpg
     * and /a/z.jpg give [/a, /b]. A path with no parent adds null once.
     */
    ArrayList<String> getFoldersForImages(ArrayList<String> selectedImages) {
        ArrayList<String> folders = new ArrayList<String>();
        for (String selectedImage : selectedImages) {
            File f = new File(selectedImage);
            if (!folders.contains(f.getParent())) {
                folders.add(f.getParent());
            }
        }
        return folders;
    }
}
