/*
 * Runs LongTaskService's file tasks directly through onHandleIntent on real files in the
 * Robolectric Downloads folder. It checks the files on disk, the service's mErrorMessage, and the
 * broadcast intent left in sendIntent. Each task is chosen by the "taskType" extra and reads its
 * inputs from other extras: "selectedImages" paths, "targetPath", "isCopy", the batch-rename
 * pattern and counter, or "selectedUuids" for restores. The tests cover copy and move with a name
 * clash, batch-rename tokens, separation between tasks run on one service, and the recycle-bin
 * round trip, whose entries are kept by a real DatabaseWrapper.
 */
package com.dordavio.quicksimplegallery.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.BatchRenameResult;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

// Files live in Downloads, which UniversalFile opens as plain files from Android 11 on.
@RunWith(RobolectricTestRunner.class)
public class LongTaskServiceFileTasksTest {
    private File mDownloads;

    @Before
    public void setUp() {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        // The Downloads path is cached on first use; each test has its own temp folder.
        FolderPermissionsHelper.mAlwaysWriteableFolders.clear();
        // Robolectric's public Downloads directory is used as the place where every test creates
        // its folders.
        mDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, Downloads lies in the internal storage
        ShadowEnvironment.setExternalStorageDirectory(mDownloads.getParentFile().toPath());
    }

    private static File write(File folder, String name, String content) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    /**
     * Adds taskType and the selected paths to the given extras, so a Bundle reused between runs
     * keeps its other keys. A fresh service per call means no state carries over from one call to
     * the next.
     */
    private static LongTaskService run(int taskType, Bundle extras, File... images) {
        extras.putInt("taskType", taskType);
        ArrayList<String> paths = new ArrayList<>();
        for (File image : images) paths.add(image.getPath());
        extras.putStringArrayList("selectedImages", paths);
        LongTaskService service = new LongTaskService();
        service.onHandleIntent(new Intent().putExtras(extras));
        return service;
    }

    @Test
    public void copyKeepsTheSourceMoveRemovesItAndAnExistingTargetStays() throws IOException {
        File source = new File(mDownloads, "source"), target = new File(mDownloads, "target");
        File a = write(source, "a.jpg", "AAA"), b = write(source, "b.jpg", "BBB");
        write(target, "b.jpg", "old");
        Bundle extras = new Bundle();
        extras.putString("targetPath", target.getPath());

        // No isCopy extra is set and both sources remain afterwards, so copy is what happens when
        // isCopy is absent.
        LongTaskService copy = run(LongTaskService.TASK_COPY_MOVE_IMAGES, extras, a, b);
        assertEquals("AAA", read(new File(target, "a.jpg")));
        // b.jpg already exists in the target, so it keeps "old" and the clash sets mErrorMessage,
        // while a.jpg is still copied.
        assertEquals("old", read(new File(target, "b.jpg")));
        assertTrue(a.exists() && b.exists());
        assertNotNull(copy.mErrorMessage);

        // The copy is removed first so the move meets no clash and can finish without error.
        assertTrue(new File(target, "a.jpg").delete());
        extras.putBoolean("isCopy", false);
        LongTaskService move = run(LongTaskService.TASK_COPY_MOVE_IMAGES, extras, a);
        assertNull(move.mErrorMessage);
        assertFalse(a.exists());
        assertEquals("AAA", read(new File(target, "a.jpg")));

        // a file under no storage root that can't be deleted stays, and the move reports it
        File elsewhere = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "elsewhere"), "c.jpg", "CCC");
        assertNotNull(run(LongTaskService.TASK_COPY_MOVE_IMAGES, extras, elsewhere).mErrorMessage);
        // The app's files folder lies outside the external storage root set in setUp.
        assertTrue(elsewhere.exists());
    }

    @Test
    public void batchRenameFillsDateAndCounterPerFileAndKeepsAnExistingName() throws IOException {
        TimeZone timeZone = TimeZone.getDefault();
        // The date token follows the default time zone, so it is pinned to UTC and restored in
        // finally; in another zone, 12:00 UTC could fall on a different day.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            File folder = new File(mDownloads, "trip");
            File a = write(folder, "a.jpg", "A"), b = write(folder, "b.jpg", "B");
            long noonMarch5 = 1709640000000L; // 2024-03-05 12:00 UTC
            assertTrue(a.setLastModified(noonMarch5) && b.setLastModified(noonMarch5));
            // This name is exactly what b will be renamed to, which forces a clash.
            write(folder, "trip_20240305_15.jpg", "taken");
            Bundle extras = new Bundle();
            // In "trip_date_counter", trip stays literal while date and counter are filled per
            // file. The counter starts at 10 and steps by 5, so a gets 10 and b gets 15.
            extras.putString("batchRenamePattern", "trip_date_counter");
            extras.putInt("counterStart", 10);
            extras.putInt("counterInterval", 5);

            LongTaskService service = run(LongTaskService.TASK_BATCH_RENAME, extras, a, b);
            @SuppressWarnings("unchecked")
            ArrayList<BatchRenameResult> results = (ArrayList<BatchRenameResult>) service.sendIntent.getSerializableExtra("renameResults");
            assertEquals(Arrays.asList("trip_20240305_10.jpg", "trip_20240305_15.jpg"),
                    Arrays.asList(results.get(0).mNewFileName, results.get(1).mNewFileName));
            assertNull(results.get(0).mError);
            assertEquals("A", read(new File(folder, "trip_20240305_10.jpg")));
            assertFalse(a.exists());
            // b's rename is refused rather than overwriting the existing file, so b stays, the
            // existing file keeps "taken", and the service-level error is set.
            assertNotNull(results.get(1).mError);
            assertEquals("taken", read(new File(folder, "trip_20240305_15.jpg")));
            assertTrue(b.exists());
            assertNotNull(service.mErrorMessage);
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    public void batchRenameKeepsTheOriginalNameWholeThoughItHoldsATokenWord() throws IOException {
        File birthday = write(new File(mDownloads, "party"), "birthday.jpg", "B");
        Bundle extras = new Bundle();
        extras.putString("batchRenamePattern", "name_counter");
        extras.putInt("counterStart", 1);
        extras.putInt("counterInterval", 1);

        run(LongTaskService.TASK_BATCH_RENAME, extras, birthday);
        // The original name goes in whole and is not scanned again for tokens, so birthday with
        // counter 1 becomes birthday_1.jpg.
        assertEquals("B", read(new File(birthday.getParentFile(), "birthday_1.jpg")));
    }

    @Test
    public void aTaskReportsNothingOfTheTaskBeforeItOnTheSameService() throws IOException {
        File folder = new File(mDownloads, "queue");
        File a = write(folder, "a.jpg", "A"), b = write(folder, "b.jpg", "B");
        Bundle rename = new Bundle();
        rename.putInt("taskType", LongTaskService.TASK_BATCH_RENAME);
        rename.putString("batchRenamePattern", "renamed");
        rename.putStringArrayList("selectedImages", new ArrayList<>(Arrays.asList(a.getPath())));
        Bundle copy = new Bundle();
        copy.putInt("taskType", LongTaskService.TASK_COPY_MOVE_IMAGES);
        copy.putString("targetPath", new File(mDownloads, "copies").getPath());
        copy.putStringArrayList("selectedImages", new ArrayList<>(Arrays.asList(b.getPath())));

        // An IntentService handles queued intents on one instance.
        LongTaskService service = new LongTaskService();
        service.onHandleIntent(new Intent().putExtras(rename));
        // The rename's broadcast is kept before the next task replaces sendIntent.
        Intent renameBroadcast = service.sendIntent;
        service.onHandleIntent(new Intent().putExtras(copy));
        // It still names the rename task, so the copy run built a new intent instead of changing
        // this one.
        assertEquals(LongTaskService.TASK_BATCH_RENAME, renameBroadcast.getIntExtra("taskType", -1));
        // The copy's broadcast carries no renameResults left over from the rename.
        assertFalse(service.sendIntent.hasExtra("renameResults"));
    }

    @Test
    public void batchRenameFillsTheTakenDateFromMetadata() throws IOException {
        File folder = new File(mDownloads, "shots");
        folder.mkdirs();
        File a = new File(folder, "a.jpg");
        // A sample JPEG is copied in so ExifInterface has a real image to write a tag into; the
        // path is relative to the working directory of the test run.
        Files.copy(new File("samples/Camera/IMG_0001.jpg").toPath(), a.toPath());
        ExifInterface exif = new ExifInterface(a.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2023:07:04 10:20:30");
        exif.saveAttributes();
        Bundle extras = new Bundle();
        // The metadata:date token reads EXIF DateTimeOriginal, so "2023:07:04 10:20:30" becomes
        // 20230704 in the new name.
        extras.putString("batchRenamePattern", "shot_metadata:date");

        run(LongTaskService.TASK_BATCH_RENAME, extras, a);
        assertTrue(new File(folder, "shot_20230704.jpg").exists());
    }

    @Test
    public void theRecycleBinTakesACopyDeletesThePlainFileAndRestoresIt() throws IOException {
        // Bin entries are stored in the database, so a wrapper must be open before the move.
        Globals.mDatabaseWrapper = new DatabaseWrapper(Globals.getFullDBPath(Globals.mApplicationContext));
        File a = write(new File(mDownloads, "bin"), "a.jpg", "AAA");

        // The move puts a copy in the bin, deletes the original, and records an entry holding the
        // copy's path and a uuid.
        LongTaskService move = run(LongTaskService.TASK_MOVE_TO_RECYCLE_BIN, new Bundle(), a);
        assertNull(move.mErrorMessage);
        assertFalse(a.exists());
        ArrayList<ImageAdapterItem> items = Globals.mDatabaseWrapper.loadRecycleBinItems();
        assertEquals(1, items.size());
        assertEquals("AAA", read(new File(items.get(0).recycleBinPath)));

        Bundle extras = new Bundle();
        extras.putStringArrayList("selectedUuids", new ArrayList<>(Arrays.asList(items.get(0).recycleBinUuid)));
        // The restore finds entries by uuid alone, so no selectedImages are given.
        run(LongTaskService.TASK_RESTORE_FROM_RECYCLE_BIN, extras);
        assertEquals("AAA", read(a));
        // a is back at its old path with its content, and its entry is gone from the bin.
        assertTrue(Globals.mDatabaseWrapper.loadRecycleBinItems().isEmpty());
    }

    @Test
    public void restoringAnEntryWhoseBinCopyIsGoneReportsTheErrorAndKeepsTheEntry() throws IOException {
        Globals.mDatabaseWrapper = new DatabaseWrapper(Globals.getFullDBPath(Globals.mApplicationContext));
        File a = write(new File(mDownloads, "gone"), "a.jpg", "AAA");
        run(LongTaskService.TASK_MOVE_TO_RECYCLE_BIN, new Bundle(), a);
        ImageAdapterItem item = Globals.mDatabaseWrapper.loadRecycleBinItems().get(0);
        // Deleting the bin copy by hand makes the restore fail.
        assertTrue(new File(item.recycleBinPath).delete());

        Bundle extras = new Bundle();
        extras.putStringArrayList("selectedUuids", new ArrayList<>(Arrays.asList(item.recycleBinUuid)));
        LongTaskService restore = run(LongTaskService.TASK_RESTORE_FROM_RECYCLE_BIN, extras);
        assertNotNull(restore.mErrorMessage);
        // The failed entry stays in the bin list, so nothing is lost from it.
        assertEquals(1, Globals.mDatabaseWrapper.loadRecycleBinItems().size());
    }
}
