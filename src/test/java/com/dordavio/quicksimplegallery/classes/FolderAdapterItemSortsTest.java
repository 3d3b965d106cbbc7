/*
 * Checks that the custom folder sort follows the order saved through CustomOrderManager, using
 * Robolectric and a real DatabaseWrapper at the app's database path. Folders whose paths are
 * missing from the saved list come ahead of the listed ones, and the saved order reads back
 * unchanged from the database.
 */
package com.dordavio.quicksimplegallery.classes;

import static org.junit.Assert.assertEquals;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderAdapterItemSortsTest {
    @Test
    public void customSortKeepsTheDraggedOrderAndPutsUnorderedFoldersFirst() {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        // The database wrapper is opened before setPaths because the end of the test reads the
        // saved order back through loadFolderCustomOrder.
        Globals.mDatabaseWrapper = new DatabaseWrapper(Globals.getFullDBPath(Globals.mApplicationContext));
        // the order ListOfFoldersView saves after a drag
        CustomOrderManager.setPaths(new ArrayList<>(Arrays.asList("/pics/b", "/pics/a", "/pics/c")));

        ArrayList<FolderAdapterItem> folders = new ArrayList<>();
        for (String name : new String[] { "a", "b", "c", "other" })
            folders.add(new FolderAdapterItem("/pics/" + name, name));
        FolderAdapterItemSorts.sortItems(Globals.SORT_BY_CUSTOM, true, folders);

        ArrayList<String> names = new ArrayList<>();
        for (FolderAdapterItem folder : folders)
            names.add(folder.mFolderName);
        // Only "other" is absent from the saved list, so it comes first; b, a, c then keep the
        // saved order rather than the alphabetical one.
        assertEquals(Arrays.asList("other", "b", "a", "c"), names);
        assertEquals(Arrays.asList("/pics/b", "/pics/a", "/pics/c"), Globals.mDatabaseWrapper.loadFolderCustomOrder());
    }
}
