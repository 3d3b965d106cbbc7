package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableCoverImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cover images the user chose for folders. They are asked for while drawing, so they are
 * answered from memory, loaded from the CoverImage table on the first question after the database
 * is open (the manager itself is created before that).
 */
public class CoverImageManager {
    private HashMap<String, String> mCoverImages = null;

    /**
     * The chosen cover image of the folder, or null when it has none.
     */
    public synchronized String getCoverImageForPath(String folderPath) {
        if (!isLoaded())
            return null;
        return mCoverImages.get(folderPath);
    }

    /**
     * The user picked an image as the folder's cover (menu item selectCoverImage).
     */
    public synchronized void setCoverImageForPath(String folderPath, String imagePath) {
        Globals.mDatabaseWrapper.setCoverImageForFolder(folderPath, imagePath);
        if (isLoaded())
            mCoverImages.put(folderPath, imagePath);
    }

    /**
     * The folder shows its default cover again (menu item setDefaultCoverImage).
     */
    public synchronized void resetCoverImageForPath(String folderPath) {
        Globals.mDatabaseWrapper.resetCoverImageForFolder(folderPath);
        if (isLoaded())
            mCoverImages.remove(folderPath);
    }

    private boolean isLoaded() {
        if (mCoverImages == null) {
            if (Globals.mDatabaseWrapper == null)
                return false;
            ArrayList<TableCoverImage> coverImages = Globals.mDatabaseWrapper.getAllCoverImages();
            if (coverImages == null)
                return false;

            mCoverImages = new HashMap<>();
            for (TableCoverImage coverImage : coverImages)
                mCoverImages.put(coverImage.folderPath, coverImage.imagePath);
        }
        return true;
    }
}
