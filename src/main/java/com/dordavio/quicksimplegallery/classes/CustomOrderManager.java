package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The order of folders the user set by dragging (the custom folder sort). Positions are asked for
 * inside a comparator, so they are answered from memory, loaded from the FoldersCustomOrder table
 * on first use; a new order is saved there.
 */
public class CustomOrderManager {
    private static HashMap<String, Integer> mPositions = null;

    public static synchronized void setPaths(ArrayList<String> orderedFolderPaths) {
        mPositions = toPositions(orderedFolderPaths);
        if (Globals.mDatabaseWrapper != null)
            Globals.mDatabaseWrapper.saveFolderCustomOrder(orderedFolderPaths);
    }

    /**
     * The folder's place in the custom order, or -1 when it has none.
     */
    public static synchronized int getPositionForPath(String folderPath) {
        if (mPositions == null) {
            if (Globals.mDatabaseWrapper == null)
                return -1;
            ArrayList<String> paths = Globals.mDatabaseWrapper.loadFolderCustomOrder();
            if (paths == null)
                return -1;
            mPositions = toPositions(paths);
        }
        Integer position = mPositions.get(folderPath);
        return position != null ? position : -1;
    }

    private static HashMap<String, Integer> toPositions(ArrayList<String> paths) {
        HashMap<String, Integer> positions = new HashMap<>();
        for (int i = 0; i < paths.size(); i++)
            positions.put(paths.get(i), i);
        return positions;
    }
}
