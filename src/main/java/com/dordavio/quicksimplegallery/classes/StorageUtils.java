package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.os.Environment;

import com.dordavio.quicksimplegallery.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots of the device: the internal (primary shared) storage and the removable SD
 * cards and USB drives. Roots are absolute paths without a trailing "/". Removable roots are found
 * from the app's external files folders, one per mounted volume.
 */
public class StorageUtils {

    public static class StorageInfo {
        public String fixedPath;

        StorageInfo(String fixedPath) {
            this.fixedPath = fixedPath;
        }
    }

    /**
     * All storage roots, the internal storage first.
     */
    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> storages = new ArrayList<>();
        for (String root : getStoragePathsAsStringArray())
            storages.add(new StorageInfo(root));
        return storages;
    }

    public static ArrayList<String> getStoragePathsAsStringArray() {
        ArrayList<String> roots = new ArrayList<>();
        String internalRoot = getInternalStorageRoot();
        if (internalRoot != null)
            roots.add(internalRoot);
        roots.addAll(getSDAndUSBCardRoots(null));
        return roots;
    }

    public static String getInternalStorageRoot() {
        File directory = Environment.getExternalStorageDirectory();
        return directory != null ? directory.getAbsolutePath() : null;
    }

    /**
     * The roots of the removable volumes (SD cards, USB drives) that are mounted now. Without a
     * context (the callers pass null) the application context is used.
     */
    public static ArrayList<String> getSDAndUSBCardRoots(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        if (context == null)
            context = Globals.mApplicationContext;
        if (context == null)
            return roots;

        // the first folder is on the internal storage, the others on the removable volumes
        File[] filesDirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < filesDirs.length; i++) {
            if (filesDirs[i] == null)
                continue;
            // ".../Android/data/<package>/files" lies just below the root of its volume
            String path = filesDirs[i].getAbsolutePath();
            int androidFolder = path.indexOf("/Android/data/");
            if (androidFolder > 0)
                roots.add(path.substring(0, androidFolder));
        }
        return roots;
    }

    /**
     * The first removable root, or null when no card is mounted.
     */
    public static String getSDCardRoot() {
        ArrayList<String> roots = getSDAndUSBCardRoots(null);
        return roots.isEmpty() ? null : roots.get(0);
    }

    /**
     * The removable root that holds the path, or null when the path is not on a removable volume.
     */
    public static String getSDCardOrUSBRoot(String path) {
        return getRootOfPath(path, getSDAndUSBCardRoots(null));
    }

    /**
     * Apps can no longer write directly to removable volumes, so every removable root needs the
     * Storage Access Framework.
     */
    public static ArrayList<String> getRootsThatNeedStorageAccessFramework() {
        return getSDAndUSBCardRoots(null);
    }

    public static boolean isPathInternalStorageRoot(String path) {
        String internalRoot = getInternalStorageRoot();
        return internalRoot != null && internalRoot.equals(path);
    }

    public static boolean isPathOnInternalStorage(String path) {
        String internalRoot = getInternalStorageRoot();
        return internalRoot != null && isPathInRoot(path, internalRoot);
    }

    /**
     * The storage root that holds the path, or null when the path is on none of them.
     */
    public static String getRootOfPath(String path) {
        return getRootOfPath(path, getStoragePathsAsStringArray());
    }

    private static String getRootOfPath(String path, ArrayList<String> roots) {
        for (String root : roots) {
            if (isPathInRoot(path, root))
                return root;
        }
        return null;
    }

    private static boolean isPathInRoot(String path, String root) {
        return path != null && (path.equals(root) || path.startsWith(root + "/"));
    }
}
