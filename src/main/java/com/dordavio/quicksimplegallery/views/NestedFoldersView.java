/*
 * A ListOfFoldersView that lists the folders under one explorer path. It keeps the current list in
 * mItems and the path with its storage root in mExplorerFoldersState. switchToExplorerPath
 * replaces the list, optionally dropping folders the global scanner data has no record of, and
 * then calls notifyChanges. addImagesToFolders later fills each listed folder's image list from
 * the same scanner data while holding its mutex.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class NestedFoldersView extends ListOfFoldersView {

    /**
     * When true, a folder is kept only if the scanner knows the folder or one of its subfolders,
     * or if the folder is marked new.
     */
    public boolean mShowOnlyFoldersWithImages = true;

    public ArrayList<FolderAdapterItem> mItems = new ArrayList<>();

    public NestedFoldersView(Context context) {
        super(context);
        init(context);
    }

    public NestedFoldersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedFoldersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public ArrayList<?> getItems() {
        return mItems;
    }

    @Override
    public void init(Context context) {
        mGestureDetector = new GestureDetector2(context, new MyGestureListener());
        // Throws ClassCastException when the view is created in any context other than a
        // MainFragmentActivity.
        mActivity = ((MainFragmentActivity) context);
    }

    public void switchToExplorerPath(File path, ArrayList<FolderAdapterItem> children) {
        if (mShowOnlyFoldersWithImages) {
            children = filterFoldersForExplorerView(children);
        }
        // Only the path field is set here. The stored root is not recomputed, unlike in
        // FoldersState.setPath.
        mExplorerFoldersState.mCurrentExplorerPath = path;
        // A copy, so later changes to the caller's list do not change what the view shows.
        mItems = new ArrayList<>(children);
        notifyChanges();
    }

    public File getExplorerParent() {
        if (mExplorerFoldersState.getPath() == null){
            return null;
        } else {
            // getParentFile returns null at the top of the file system, so callers get null there
            // as well as when no path is set.
            return (mExplorerFoldersState.getPath().getParentFile());
        }

    }

    public void addImagesToFolders() {
        // The lock keeps the scanner data from changing while every folder's images are cleared
        // and refilled. A folder the scanner has no entry for ends up with no images.
        synchronized (Globals.mFolderScannerData.mutex) {
            int numberOfFolders = mItems.size();
            for (int pos = 0; pos < numberOfFolders; pos++) {

                FolderAdapterItem currentFolder = mItems.get(pos);
                currentFolder.mImages.clear();
                ArrayList<ImageAdapterItem> images = Globals.mFolderScannerData.getImagesForFolder(
                        currentFolder.mFolderPath);
                if (images != null) {
                    currentFolder.mImages.addAll(images);
                }
            }
        }
        invalidate();
    }

    public class FoldersState {
        private String mCurrentExplorerModeRoot = null;
        private File mCurrentExplorerPath = null;

        public String getRoot() {
            return mCurrentExplorerModeRoot;
        }

        /**
         * Also derives the storage root from the absolute path. A null path throws
         * NullPointerException.
         */
        public void setPath(File pathInRoot) {
            mCurrentExplorerPath = pathInRoot;
            mCurrentExplorerModeRoot = StorageUtils.getRootOfPath(
                    pathInRoot.getAbsolutePath());
        }

        public File getPath() {
            return mCurrentExplorerPath;
        }
    }

    public FoldersState mExplorerFoldersState = new FoldersState();


    public ArrayList<FolderAdapterItem> filterFoldersForExplorerView(ArrayList<FolderAdapterItem> items) {
        if (mShowOnlyFoldersWithImages == false) {
            // Returns the same list, not a copy.
            return items;
        }
        ArrayList<FolderAdapterItem> children = new ArrayList<>();
        for (FolderAdapterItem item : items) {
            if (Globals.mFolderScannerData.folderOrSubfolderExists(item.mFolderPath)
                    || item.mIsNewFolder) {
                children.add(item);
            }
        }
        return children;
    }
}
