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
        if (mCoverImages == null) {
            if (Globals.mDatabaseWrapper == null)
                return null;
            ArrayList<TableCoverImage> coverImages = Globals.mDatabaseWrapper.getAllCoverImages();
            if (coverImages == null)
                return null;

            mCoverImages = new HashMap<>();
            for (TableCoverImage coverImage : coverImages)
                mCoverImages.put(coverImage.folderPath, coverImage.imagePath);
        }
        return mCoverImages.get(folderPath);
    }
}
