/*
 * Holds the scanned folder list shared across the app, plus flags recording whether data and
 * hidden files have been loaded. Readers and the public setItems lock mutex. Methods returning
 * lists build new ones, but the folder and image objects inside are shared. Scans are started on
 * FolderScannerService through startService, either for given folders or with no folder list. The
 * package-private setItems merges scan results into the existing list, carrying old per-image data
 * into new items, dropping folders no longer found and re-adding the recycle bin. setLatestImage
 * caches the newest image for getLatestImage.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.services.FolderScannerService;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderScannerData {
    public ArrayList<FolderAdapterItem> mAllFolders = new ArrayList<>();
    /**
     * Set by the public setItems and read by restartFolderScannerService for rfdReloadIfEmpty.
     */
    public boolean mDataIsLoaded = false;
    /**
     * Read by restartFolderScannerService for rfdReloadIfHiddenFilesNotLoaded.
     */
    public boolean mHiddenFilesAreLoaded = false;
    /**
     * Lock guarding mAllFolders and the image lists inside it.
     */
    public final Object mutex = new Object();

    /**
     * Null until setLatestImage finds an image outside the recycle bin.
     */
    ImageAdapterItem mLatestImage = null;

    /**
     * Replaces the whole list. When the recycle bin is enabled, it is added through
     * CommonFunctions after the scanned folders.
     */
    public void setItems(ArrayList<FolderAdapterItem> items) {
        synchronized (mutex) {
            mDataIsLoaded = true;
            mAllFolders.clear();
            mAllFolders.addAll(items);
            if (Globals.useRecycleBin) {
                CommonFunctions.addRecycleBinFolder(mAllFolders);
            }
        }
    }

    /**
     * Starts a scan limited to one folder. It returns true even if startService failed, because
     * that failure is swallowed.
     */
    public static boolean restartFolderScannerService(String folderPath) {
        ArrayList<String> foldersToProcess = new ArrayList<>();
        foldersToProcess.add(folderPath);
        startFolderScannerService(foldersToProcess);
        return true;
    }

    /**
     * Returns true when a scan was started, or when a RuntimeException was caught and printed.
     * Otherwise it broadcasts the foldersScanned action locally, so listeners go on with the
     * current data, and returns false. For example, rfdReloadIfEmpty after data has loaded gives a
     * broadcast and false.
     */
    public boolean restartFolderScannerService(Globals.ReloadFolderDataType reloadFolderDataType) {
        try {
            boolean restartService = false;

            switch (reloadFolderDataType) {
                case rfdReloadAlways:
                    restartService = true;
                    break;
                case rfdReloadIfHiddenFilesNotLoaded:
                    if (!mHiddenFilesAreLoaded) {
                        restartService = true;
                    }
                    break;
                case rfdReloadIfEmpty:
                    if (!mDataIsLoaded) {
                        restartService = true;
                    }
                    break;
            }

            if (restartService) {
                startFolderScannerService(null);
                return true;
            } else {
                Intent intent = new Intent("com.dordavio.quicksimplegallery.foldersScanned");
                LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
                return false;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public static void startFolderScannerService(ArrayList<String> foldersToProcess) {
        final Intent intent = new Intent(Globals.mApplicationContext, FolderScannerService.class);
        // A null list leaves out the foldersToProcess extra entirely.
        if (foldersToProcess != null) {
            intent.putStringArrayListExtra("foldersToProcess", foldersToProcess);
        }
        try {
            // Any exception from startService is caught and dropped, so the scan may simply not
            // start.
            Globals.mApplicationContext.startService(intent);
        } catch (Exception e) {
            //startService can throw; ignore it so the app doesn't crash
        }
    }

    //Returns both photos and videos for a specific folder
    public ArrayList<ImageAdapterItem> getImagesForFolder(String path) {
        return getImagesForFolder(path, true, true);
    }

    /**
     * Shallow copy taken under the lock, so callers can iterate it while the shared list changes.
     */
    public ArrayList<FolderAdapterItem> getFoldersSnapshot() {
        synchronized (mutex) {
            return new ArrayList<FolderAdapterItem>(mAllFolders);
        }
    }

    /**
     * Matches paths exactly. A null path gives an empty list, and if several folders share the
     * path, images from all of them are collected. Images with isVideo other than 0 or 1 are never
     * returned.
     */
    public ArrayList<ImageAdapterItem> getImagesForFolder(String path, boolean showPhotos, boolean showVideos) {
        /**
         * This function MUST NEVER write to mAllFolders or the items in it
         * It must never write to variables inside it that could have a role in the sorting or filtering
         */
        ArrayList<ImageAdapterItem> result = new ArrayList<>();
        if (path == null) {
            return result;
        }

        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (path.equals(folder.mFolderPath)) {
                    for (ImageAdapterItem image : folder.mImages) {
                        if ((showPhotos && image.isVideo == 0) || (showVideos && image.isVideo == 1)) {
                            result.add(image);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Plain prefix match, so "/a/b" also matches "/a/bc". Hidden folders count only when
     * Globals.followNomediaFile is off.
     */
    public boolean folderOrSubfolderExists(String path) {
        boolean result = false;
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (folder.mFolderPath.startsWith(path)) {
                    if (!folder.mIsHidden || !Globals.followNomediaFile) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects both photos and videos through getImagesForFolder and checks whether any were
     * found.
     */
    public boolean folderHasImages(String path) {
        boolean result = false;
        ArrayList<ImageAdapterItem> images = getImagesForFolder(path);
        if (images != null && images.size() != 0) {
            result = true;
        }
        return result;
    }


    /**
     * Returns true when some folder's path is strictly longer than path and starts with it; the
     * image lists are not inspected. For "/a/b", both "/a/b/c" and "/a/bc" qualify, but "/a/b"
     * itself does not.
     */
    public boolean subfolderHasImages(String path) {
        boolean result = false;
        int minLength = path.length();


        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (folder.mFolderPath != null && folder.mFolderPath.length() > minLength) {
                    if (folder.mFolderPath.startsWith(path)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The recycle bin is always excluded. When skipLockedFolders is set, folders whose paths are
     * in Globals.mLockedFolders are excluded too.
     */
    public ArrayList<ImageAdapterItem> getAllImages(boolean skipLockedFolders) {
        ArrayList<ImageAdapterItem> result = new ArrayList<>();

        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (!folder.mIsRecycleBin) {
                    if (skipLockedFolders) {
                        if (!Globals.mLockedFolders.contains(folder.mFolderPath)) {
                            result.addAll(folder.mImages);
                        }
                    } else {
                        result.addAll(folder.mImages);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums image counts over all folders except the recycle bin.
     */
    public int getNumAllImages() {
        int result = 0;

        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (!folder.mIsRecycleBin) {
                    result += folder.mImages.size();
                }
            }
        }

        return result;
    }

    /**
     * Counts folders, leaving out the recycle bin.
     */
    public int getNumAllFolders() {
        int result = 0;

        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (!folder.mIsRecycleBin) {
                    result += 1;
                }
            }
        }

        return result;
    }

    public FolderAdapterItem getFolderByPath(String path) {
        synchronized (mutex) {
            return findFolderInList(mAllFolders, path);
        }
    }

    public void deselectAllItems() {
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                folder.isSelected = false;
                for (ImageAdapterItem image : folder.mImages) {
                    image.isSelected = false;
                }
            }
        }
    }

    /**
     * Sorts each folder's image list in place with the single-folder view settings.
     */
    public void sortImagesInsideFolders() {
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                ImageAdapterItemSorts.sortItems(folder.mImages, folder.mFolderPath, Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER);
            }
        }
    }

    /**
     * Uses the same newest-date rule as FolderAdapterItem, so an empty folder stores 0, which
     * getLastModificationDate treats as not computed.
     */
    public void cacheLastModificationDates() {
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                boolean foundOne = false;
                long latest = 0;
                for (ImageAdapterItem image : folder.mImages) {
                    if (image.lastModificationDate > latest || !foundOne) {
                        latest = image.lastModificationDate;
                        foundOne = true;
                    }
                }
                folder.setLastModificationDate(latest);
            }
        }
    }

    /**
     * Cleared before the lock is taken. Because the comparison is strict, the first image found
     * wins ties on lastModificationDate.
     */
    public void setLatestImage() {
        mLatestImage = null;
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                if (!folder.mIsRecycleBin) {
                    for (ImageAdapterItem image : folder.mImages) {
                        if (mLatestImage == null || mLatestImage.lastModificationDate < image.lastModificationDate) {
                            mLatestImage = image;
                        }
                    }
                }
            }
        }
    }

    public ImageAdapterItem getLatestImage() {
        return mLatestImage;
    }

    /**
     * Keys old items by imagePath, where a duplicate path keeps the last one. Each new item with a
     * matching path receives the old data through copyDataFromAfterRescan.
     */
    void fixValuesForFolders(ArrayList<ImageAdapterItem> oldFiles, ArrayList<ImageAdapterItem> newFiles) {
        HashMap<String, ImageAdapterItem> oldFilesMap = new HashMap<>();
        for (ImageAdapterItem oldFile : oldFiles) {
            oldFilesMap.put(oldFile.imagePath, oldFile);
        }
        for (int i = 0, size = newFiles.size(); i < size; i++) {
            ImageAdapterItem newFile = newFiles.get(i);
            ImageAdapterItem oldFile = oldFilesMap.get(newFile.imagePath);
            if (oldFile != null) {
                newFile.copyDataFromAfterRescan(oldFile);
            }
        }
    }

    private static FolderAdapterItem findFolderInList(ArrayList<FolderAdapterItem> list, String path) {
        for (FolderAdapterItem folder : list) {
            if (folder.mFolderPath.equals(path)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * An existing folder keeps its object and only gets the new image list, after its cached date
     * is reset to 0 and old per-image data is copied over. With foldersToReset, only listed
     * folders absent from items are removed; with null, every folder absent from items is removed.
     * Example: existing [/a, /b], items [/a]: null removes /b, while ["/c"] keeps it.
     */
    void setItems(ArrayList<FolderAdapterItem> items, ArrayList<String> foldersToReset) {
        for (FolderAdapterItem newFolder : items) {
            FolderAdapterItem oldFolder = getFolderByPath(newFolder.mFolderPath);
            if (oldFolder == null) {
                mAllFolders.add(newFolder);
            } else {
                oldFolder.setLastModificationDate(0);
                fixValuesForFolders(oldFolder.mImages, newFolder.mImages);
                oldFolder.mImages = newFolder.mImages;
            }
        }

        if (foldersToReset != null) {
            for (String folderPath : foldersToReset) {
                FolderAdapterItem newFolder = findFolderInList(items, folderPath);
                FolderAdapterItem oldFolder = getFolderByPath(folderPath);
                if (newFolder == null && oldFolder != null) {
                    oldFolder.mImages.clear();
                    mAllFolders.remove(oldFolder);
                }
            }
        } else {
            // Iterates a copy, because removing from mAllFolders while iterating it would throw
            // ConcurrentModificationException.
            ArrayList<FolderAdapterItem> removalList = new ArrayList<>();
            removalList.addAll(mAllFolders);
            for (FolderAdapterItem folder: removalList) {
                FolderAdapterItem newFolder = findFolderInList(items, folder.mFolderPath);
                if (newFolder == null) {
                    mAllFolders.remove(folder);
                }
            }
        }

        // Removes the first recycle-bin entry and stops right away, since the list has just
        // changed, then adds the recycle bin again through CommonFunctions.
        if (Globals.useRecycleBin) {
            for (FolderAdapterItem folder: mAllFolders) {
                if (folder.mIsRecycleBin) {
                    mAllFolders.remove(folder);
                    break;
                }
            }
            CommonFunctions.addRecycleBinFolder(mAllFolders);
        }
    }

    /**
     * Sets isFilteredOut to null on every image of every folder, the recycle bin included, while
     * holding the mutex.
     */
    public void resetAllIsFilteredOutStates(){
        synchronized (mutex) {
            for (FolderAdapterItem folder : mAllFolders) {
                for (ImageAdapterItem image : folder.mImages) {
                    image.isFilteredOut = null;
                }
            }
        }
    }
}
