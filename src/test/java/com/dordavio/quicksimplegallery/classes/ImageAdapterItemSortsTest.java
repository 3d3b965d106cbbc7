/*
 * Checks how FolderScannerData.sortImagesInsideFolders orders the images within each folder. A
 * folder with view properties saved in the database uses that saved sort, and a folder without
 * them falls back to newest modification date first. A before-each hook opens a real
 * DatabaseWrapper so properties can be written and read back. The small builders below make
 * folders and images with only the fields the sorts read.
 */
package com.dordavio.quicksimplegallery.classes;

import static org.junit.Assert.assertEquals;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterItemSortsTest {
    /**
     * Both tests save view properties through Globals.mDatabaseWrapper, so it must be set before
     * each one.
     */
    @Before
    public void openDatabase() {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        Globals.mDatabaseWrapper = new DatabaseWrapper(Globals.getFullDBPath(Globals.mApplicationContext));
    }

    private static FolderAdapterItem folder(String path, ImageAdapterItem... images) {
        // The folder name is the text after the last slash, so "/pics/byName" gives "byName".
        FolderAdapterItem folder = new FolderAdapterItem(path, path.substring(path.lastIndexOf('/') + 1));
        folder.mImages.addAll(Arrays.asList(images));
        return folder;
    }

    /**
     * The second and third arguments fill lastModificationDate and dateTaken; the fallback test
     * passes 0 as dateTaken to mean no taken date.
     */
    private static ImageAdapterItem image(String name, long modified, long taken) {
        ImageAdapterItem image = new ImageAdapterItem();
        image.imageName = name;
        image.imagePath = "/pics/" + name;
        image.lastModificationDate = modified;
        image.dateTaken = taken;
        return image;
    }

    private static List<String> names(FolderAdapterItem folder) {
        List<String> names = new ArrayList<>();
        for (ImageAdapterItem image : folder.mImages)
            names.add(image.imageName);
        return names;
    }

    @Test
    public void folderImagesFollowTheFolderViewPropertiesElseTheDefaultSort() {
        // The expected order img1, IMG2, img10 differs from plain case-sensitive text order, which
        // would put IMG2 first.
        FolderAdapterItem byName = folder("/pics/byName", image("img10.jpg", 1, 0), image("IMG2.jpg", 2, 0), image("img1.jpg", 3, 0));
        FolderAdapterItem byDefault = folder("/pics/byDefault", image("a.jpg", 1, 0), image("c.jpg", 3, 0), image("b.jpg", 2, 0));
        // Only /pics/byName gets saved properties. /pics/byDefault has none, so it takes the
        // default sort.
        Globals.mDatabaseWrapper.saveOrUpdateViewPropertiesForImageFolder(Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER,
                "/pics/byName", Globals.SORT_BY_NAME, 1, 4, false, 0);
        FolderScannerData data = new FolderScannerData();
        data.setItems(new ArrayList<>(Arrays.asList(byName, byDefault)));

        data.sortImagesInsideFolders();

        assertEquals(Arrays.asList("img1.jpg", "IMG2.jpg", "img10.jpg"), names(byName));
        // default: newest modified first
        assertEquals(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), names(byDefault));
    }

    @Test
    public void dateTakenFallsBackToTheModificationDate() {
        // b has no taken date, so its modification date of 30 stands in; the sort keys become a
        // 50, b 30, c 10.
        FolderAdapterItem byDateTaken = folder("/pics/taken", image("a.jpg", 1, 50), image("b.jpg", 30, 0), image("c.jpg", 2, 10));
        Globals.mDatabaseWrapper.saveOrUpdateViewPropertiesForImageFolder(Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER,
                "/pics/taken", Globals.SORT_BY_PHOTO_TAKEN, 1, 4, false, 0);
        FolderScannerData data = new FolderScannerData();
        data.setItems(new ArrayList<>(Arrays.asList(byDateTaken)));

        data.sortImagesInsideFolders();

        // Sorting ascending on those keys gives c (10), b (30), a (50).
        assertEquals(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), names(byDateTaken));
    }
}
