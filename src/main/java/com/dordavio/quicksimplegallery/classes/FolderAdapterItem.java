/*
 * Models one gallery folder: its path, the name shown for it, an optional display path, the media
 * items it holds, and flags for hidden, new, recycle-bin and favorite states. Constructors build
 * it from a File, from a plain or custom-URI path whose name is decoded, or as a filtered copy of
 * another folder that keeps only photos and/or videos passing the global media filter. The latest
 * modification date is computed from the images on first request and cached until it is reset. An
 * animated thumbnail helper is created on first use and dropped by clearAnimatedThumbnail.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapterItem extends AdapterItem {
    public String mFolderPath;
    public String mFolderName;
    public String mDisplayPath;
    public ArrayList<ImageAdapterItem> mImages = new ArrayList<>();
    public boolean mIsHidden = false;
    public boolean mIsNewFolder = false;
    public Globals.StorageLocationType mStorageLocationType = Globals.StorageLocationType.INTERNAL_STORAGE;
    /**
     * Zero means not yet computed; getLastModificationDate fills it on demand, and
     * setLastModificationDate(0) forces it to be computed again.
     */
    private long mLastModificationDate = 0;
    public boolean mIsRecycleBin = false;
    public boolean mIsFavorite = false;

    /**
     * Transient, so Java serialization skips it; created only when getAnimatedThumbnail first
     * needs it.
     */
    private transient AnimatedThumbnail mAnimatedThumbnail = null;

    public FolderAdapterItem(File folder) {
        mFolderPath = folder.getAbsolutePath();
        mFolderName = folder.getName();
    }

    public FolderAdapterItem(String folderPath) {
        // Custom-URI paths are not file-system paths, so the name comes from
        // StorageAccessFrameworkManager and is decoded; plain paths go through File, which makes
        // them absolute.
        if (CommonFunctions.isFromCustomUri(folderPath)) {
            String folderName = StorageAccessFrameworkManager.getFolderNameFromPath(folderPath);
            mFolderPath = folderPath;
            mFolderName = FolderPermissionsHelper.decodePath(folderName);
        } else {
            File folder = new File(folderPath);
            mFolderPath = folder.getAbsolutePath();
            mFolderName = folder.getName();
        }
    }

    /**
     * The new mImages list holds the same ImageAdapterItem objects as the original, not copies. An
     * image is added only when isVideo is exactly 0 with showPhotos, or exactly 1 with showVideos,
     * so any other isVideo value drops it.
     */
    public FolderAdapterItem(FolderAdapterItem originalItem, boolean showPhotos, boolean showVideos) {
        mFolderPath = originalItem.mFolderPath;
        mFolderName = originalItem.mFolderName;
        mDisplayPath = originalItem.mDisplayPath;
        mIsHidden = originalItem.mIsHidden;
        mIsNewFolder = originalItem.mIsNewFolder;
        mStorageLocationType = originalItem.mStorageLocationType;
        mLastModificationDate = originalItem.mLastModificationDate;
        mIsRecycleBin = originalItem.mIsRecycleBin;

        for (ImageAdapterItem image : originalItem.mImages) {
            // When any global filter is enabled, images it rejects are skipped before the
            // photo/video check.
            if (Globals.mMediaFilter.isAnyFilterEnabled() && Globals.mMediaFilter.filterOutItem(image)) {
                continue;
            }
            if (showPhotos && image.isVideo == 0) {
                mImages.add(image);
            }
            if (showVideos && image.isVideo == 1) {
                mImages.add(image);
            }
        }
    }

    public FolderAdapterItem(String folderPath, String folderName) {
        mFolderPath = folderPath;

        mFolderName = FolderPermissionsHelper.decodePath(folderName);
    }

    public FolderAdapterItem(String folderPath, String displayPath, String folderName) {
        mFolderPath = folderPath;

        mFolderName = FolderPermissionsHelper.decodePath(folderName);

        mDisplayPath = FolderPermissionsHelper.decodePath(displayPath);
    }

    /**
     * The recycle bin shows a localized string in place of its folder name.
     */
    public String getTitle() {
        String result = mFolderName;
        if (mIsRecycleBin) {
            result = CommonFunctions.getString(R.string.general_recycleBin);
        }
        return result;
    }

    public static FolderAdapterItem getInstance(String folderPath) {
        if (CommonFunctions.isFromCustomUri(folderPath)) {
            return new FolderAdapterItem(folderPath);
        } else {
            return new FolderAdapterItem(new File(folderPath));
        }
    }

    public int getNumMedia() {
        return mImages.size();
    }


    /**
     * Returns null without creating the helper when the path cannot be loaded as an animated
     * image.
     */
    public Drawable getAnimatedThumbnail(String path, View parent, int size) {
        if (!AnimatedImageDrawableLoader.canLoad(path)) {
            return null;
        }
        if (mAnimatedThumbnail == null) {
            mAnimatedThumbnail = new AnimatedThumbnail();
        }
        return mAnimatedThumbnail.get(path, parent, size);
    }

    public void clearAnimatedThumbnail() {
        if (mAnimatedThumbnail == null) {
            return;
        }
        mAnimatedThumbnail.clear();
        mAnimatedThumbnail = null;
    }

    public long getLastModificationDate() {
        // An empty folder, or one whose newest image has date 0, caches 0 and is scanned again on
        // every call.
        if (mLastModificationDate == 0) {
            mLastModificationDate = getLatestModificationDateOfImages();
        }
        return mLastModificationDate;
    }

    public void setLastModificationDate(long date) {
        mLastModificationDate = date;
    }

    /**
     * The first image always seeds result, even if its date is negative, and later images replace
     * it only when newer. An empty list gives 0. Globals.mItemsMutex is held while iterating
     * mImages.
     */
    private long getLatestModificationDateOfImages() {
        long result = 0;

        boolean foundOne = false;
        synchronized (Globals.mItemsMutex) {
            for (ImageAdapterItem image : mImages) {
                if (image.lastModificationDate > result || !foundOne) {
                    result = image.lastModificationDate;
                    foundOne = true;
                }
            }
        }
        return result;
    }

    /**
     * Falls back to mFolderPath when no separate display path was set.
     */
    public String getDisplayPath() {
        String result = mDisplayPath;
        if (result == null) {
            result = mFolderPath;
        }
        return result;
    }
}
