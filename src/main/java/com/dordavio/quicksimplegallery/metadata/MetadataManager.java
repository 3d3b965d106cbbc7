/*
 * Keeps in-memory sets of favorite image paths and favorite folder paths, filled from the database
 * wrapper in Globals on first use of the class and refreshed by the reload methods. Every read and
 * change holds one shared lock. Each mutator checks the set first and then updates both the set
 * and the database, so the database is called only when membership changes.
 */
package com.dordavio.quicksimplegallery.metadata;

import com.dordavio.quicksimplegallery.Globals;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility for managing favorites
 */
public class MetadataManager {

    public static final int SET_FAVORITE = 1;
    public static final int UNSET_FAVORITE = 2;
    public static final int TOGGLE_FAVORITE = 3;

    /**
     * The reload methods replace these sets wholesale, so other code should go through the methods
     * rather than keep a reference to them.
     */
    static HashSet<String> mFavoriteImages = new HashSet<String>();
    static Set<String> mFavoriteFolders = new HashSet<String>();

    /**
     * Makes each mutator's check, set update and database call happen as one step.
     */
    static final Object syncObject = new Object();

    static {
        // Globals.mDatabaseWrapper must be ready before this class is first touched. If loading
        // throws here, class initialization fails.
        loadFavorites();
    }

    /**
     * Each reload takes the lock separately, so another thread can briefly see refreshed images
     * alongside the old folder set.
     */
    public static void loadFavorites() {
        reloadFavoriteImages();
        reloadFavoriteFolders();
    }

    public static void reloadFavoriteFolders() {
        synchronized (syncObject) {
            mFavoriteFolders = Globals.mDatabaseWrapper.loadFavoriteFolders();
        }
    }

    public static void reloadFavoriteImages() {
        synchronized (syncObject) {
            mFavoriteImages = Globals.mDatabaseWrapper.loadFavoriteImages();
        }
    }

    public static boolean isFavoriteImage(String imagePath) {
        synchronized (syncObject) {
            return mFavoriteImages.contains(imagePath);
        }
    }

    public static boolean isFavoriteFolder(String folderPath) {
        synchronized (syncObject) {
            return mFavoriteFolders.contains(folderPath);
        }
    }

    public static void toggleFavoriteImage(String imagePath) {
        synchronized (syncObject) {
            // The nested check re-enters syncObject, which Java monitors allow. Toggling one path
            // twice calls setFavorite, then unsetFavorite.
            if (isFavoriteImage(imagePath)) {
                mFavoriteImages.remove(imagePath);
                Globals.mDatabaseWrapper.unsetFavorite(imagePath);
            } else {
                mFavoriteImages.add(imagePath);
                Globals.mDatabaseWrapper.setFavorite(imagePath);
            }
        }
    }

    public static void setFavoriteImage(String imagePath) {
        synchronized (syncObject) {
            if (!isFavoriteImage(imagePath)) {
                mFavoriteImages.add(imagePath);
                Globals.mDatabaseWrapper.setFavorite(imagePath);
            }
        }
    }

    public static void unsetFavoriteImage(String imagePath) {
        synchronized (syncObject) {
            if (isFavoriteImage(imagePath)) {
                mFavoriteImages.remove(imagePath);
                Globals.mDatabaseWrapper.unsetFavorite(imagePath);
            }
        }
    }

    public static void setFavoriteFolder(String folderPath) {
        synchronized (syncObject) {
            // The check stops insertFavoriteFolder from running twice for the same path.
            if (!isFavoriteFolder(folderPath)) {
                mFavoriteFolders.add(folderPath);
                Globals.mDatabaseWrapper.insertFavoriteFolder(folderPath);
            }
        }
    }

    public static void unsetFavoriteFolder(String folderPath) {
        synchronized (syncObject) {
            if (isFavoriteFolder(folderPath)) {
                mFavoriteFolders.remove(folderPath);
                Globals.mDatabaseWrapper.removeFavoriteFolder(folderPath);
            }
        }
    }

    public static void toggleFavoriteFolder(String folderPath) {
        synchronized (syncObject) {
            if (isFavoriteFolder(folderPath)) {
                mFavoriteFolders.remove(folderPath);
                Globals.mDatabaseWrapper.removeFavoriteFolder(folderPath);
            } else {
                mFavoriteFolders.add(folderPath);
                Globals.mDatabaseWrapper.insertFavoriteFolder(folderPath);
            }
        }
    }
}
