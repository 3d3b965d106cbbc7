/*
 * Checks how paths are placed on storage volumes, using Robolectric with external storage set to
 * /storage/emulated/0 and a context whose getExternalFilesDirs returns one app folder per volume.
 * FileUtils and FolderPermissionsHelper tell internal storage from a removable card by these
 * roots, and StorageUtils.getRootOfPath maps a path to the root that holds it. FileUtils.mkdirs is
 * shown to give null for a card folder that can't be made. The context is a static global, so each
 * test sets it before the calls that read it.
 */
package com.dordavio.quicksimplegallery.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    // a device with its internal storage, an unmounted volume and an SD card
    @Before
    public void internalStorageAndCard() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // The roots are these app-folder paths with their Android/data tail removed, as the root
        // asserts below show. The null entry stands for the unmounted volume.
        Globals.mApplicationContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] { new File("/storage/emulated/0/Android/data/app/files"), null,
                        new File("/storage/1234-ABCD/Android/data/app/files") };
            }
        };
    }

    @Test
    public void onlyTheRemovableCardNeedsTheStorageAccessFramework() {
        assertTrue(FileUtils.useStorageAccessFramework("/storage/1234-ABCD/DCIM/a.jpg"));
        assertFalse(FileUtils.useStorageAccessFramework("/storage/emulated/0/DCIM/a.jpg"));
        assertEquals(Globals.StorageLocationType.SD_CARD, FolderPermissionsHelper.getStorageLocationType("/storage/1234-ABCD/DCIM"));
        assertEquals(Globals.StorageLocationType.INTERNAL_STORAGE, FolderPermissionsHelper.getStorageLocationType("/storage/emulated/0/DCIM"));
    }

    @Test
    public void aNewFolderOnTheCardUnderAMissingFolderNeedsAGrant() throws IOException {
        // A real temp folder acts as the card's root, so mkdirs runs against the disk;
        // NoSuchFolder is never created under it.
        File card = Files.createTempDirectory("card").toFile();
        Globals.mApplicationContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] { new File("/storage/emulated/0/Android/data/app/files"), new File(card, "Android/data/app/files") };
            }
        };
        // Making "New" under the missing NoSuchFolder on the card yields null instead of creating
        // both folders.
        assertNull(FileUtils.mkdirs(card + "/NoSuchFolder", "New"));
    }

    @Test
    public void aPathBelongsToTheRootThatHoldsIt() {
        assertEquals("/storage/1234-ABCD", StorageUtils.getRootOfPath("/storage/1234-ABCD/DCIM/Camera"));
        assertEquals("/storage/emulated/0", StorageUtils.getRootOfPath("/storage/emulated/0"));
        // /storage/emulated/01 only shares a text prefix with /storage/emulated/0, so the match
        // has to end at a path separator; no root holds this path and the result is null.
        assertEquals(null, StorageUtils.getRootOfPath("/storage/emulated/01/DCIM"));
    }
}
