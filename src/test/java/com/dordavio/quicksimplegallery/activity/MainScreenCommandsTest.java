/*
 * Each test works on a fresh copy of the samples in the public Downloads folder. setUp copies
 * them, points StartApp at the copy, then builds and resumes the main activity and runs the
 * services it started. Tests select folders with longPress, or images through multi-select and a
 * tap. runCommand then fires a menu item, asserts it was handled and runs the services it started,
 * so file changes are done before the checks. Commands that open a dialog are answered through
 * typeInDialog or the latest shadow dialog. Commands that start another screen are finished by
 * building that screen from the started intent and passing its result back with receiveResult.
 * Results are checked on disk, in Globals, in the database and in the current fragment's lists.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.StartApp;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.PickBatchRenameItemsDialogFragment;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.views.ListOfFoldersView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The main screen's commands on a copy of the sample media.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCommandsTest {
    /**
     * The copied media root. Every path asserted below is built from it.
     */
    File mMedia;
    MainFragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // In Downloads, the one folder that file operations write to without a folder grant.
        mMedia = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Kept from an earlier test's storage, which each test gets anew.
        FolderPermissionsHelper.mAlwaysWriteableFolders.clear();
        // The tests change files, so they work on a copy and the samples stay as they are.
        FileUtils.copyDirectory(new File("samples"), mMedia);
        StartApp.setUpMedia(mMedia);
        // Built the same way as in MainFragmentActivityTest.start, but without keeping the
        // controller.
        mActivity = Robolectric.buildActivity(MainFragmentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        StartApp.runStartedServices();
    }

    FolderAdapterItem folder(String title) {
        return StartApp.folder(mActivity, title);
    }

    /**
     * Mirrors a long press: the long-pressed item is set, folder multi-select is entered, and the
     * tap selects the folder. Folder commands then act on it.
     */
    void longPress(FolderAdapterItem folder) {
        Globals.mLongPressedFolderItem = folder;
        mActivity.switchToFolderMultiSelect();
        mActivity.processSingleTapUpOnFolder(folder);
    }

    /**
     * Asserting the return value catches a command that the current screen does not handle.
     * Without the assert, the test would only fail later with a less clear message.
     */
    void runCommand(int itemId) throws Exception {
        assertTrue(mActivity.onOptionsItemSelectedInternal(itemId));
        StartApp.runStartedServices();
    }

    /**
     * The input dialog is a framework DialogFragment, so it is found through getFragmentManager,
     * not the support manager. It is returned so the caller can check whether OK closed it.
     */
    AlertDialog typeInDialog(String text) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mActivity.getFragmentManager().findFragmentByTag("inputText")).getDialog();
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void viewCommandsChangeTheList() throws Exception {
        boolean displayFilenames = Globals.displayFilenamesInGrid;
        runCommand(R.id.toggleFilenameVisibility);
        // Only the in-memory flag is checked. Toggling it twice would restore the start state, but
        // this test toggles it once.
        assertEquals(!displayFilenames, Globals.displayFilenamesInGrid);

        mActivity.processSingleTapUpOnFolder(folder("Camera"));
        runCommand(R.id.filterImages);
        try {
            AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The file name field, below the tags that have the focus as the dialog opens.
            ((EditText) filter.getCurrentFocus().focusSearch(View.FOCUS_DOWN)).setText("0002");
            filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StartApp.runStartedServices();
            // The file name filter "0002" leaves one of Camera's three images.
            assertEquals(1, mActivity.getCurrentFragment().getListOfImages().size());
        } finally {
            // The filter is a shared static, so it is reset here or the next test would list
            // filtered folders.
            Globals.mMediaFilter.reset();
        }
    }

    @Test
    public void theDetailsCommandShowsTheResolutionOfTheSelectedImage() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Holidays"));
        mActivity.switchToImageMultiSelect();
        mActivity.processSingleTapUpOnImage(mActivity.getCurrentFragment().getListOfImages().get(0));
        runCommand(R.id.detailsMenuItem);
        // The details dialog is a framework DialogFragment tagged "imageDetails", holding one row
        // per field.
        ListView rows = ((DialogFragment) mActivity.getFragmentManager().findFragmentByTag("imageDetails")).getDialog().findViewById(R.id.listView);
        // Name, folder, resolution, size, date.
        TextView resolution = rows.getAdapter().getView(2, null, rows).findViewById(R.id.fieldValueTextView);
        // The first Holidays sample is 64 by 48 pixels. The trailing space allows for whatever the
        // row adds after the size.
        assertTrue(resolution.getText().toString().startsWith("64 x 48 "));
    }

    @Test
    public void folderCommandsPinFavoriteAndRename() throws Exception {
        longPress(folder("Holidays"));
        runCommand(R.id.pinFolderMenuItem);
        // Pinned folders are kept by absolute path.
        assertTrue(Globals.mPinnedFolders.contains(new File(mMedia, "Holidays").getAbsolutePath()));

        longPress(folder("Holidays"));
        runCommand(R.id.toggleFavoriteFolderMenuItem);
        assertTrue(MetadataManager.isFavoriteFolder(new File(mMedia, "Holidays").getAbsolutePath()));

        longPress(folder("Holidays"));
        // The rename command opens the "inputText" dialog that typeInDialog fills in.
        runCommand(R.id.renameFolderMenuItem);
        // An empty name is refused and the dialog stays open.
        assertTrue(typeInDialog("").isShowing());
        typeInDialog("Trips");
        StartApp.runStartedServices();
        // The rename moves the folder's files on disk, so beach.png is now under Trips, and the
        // rescan lists Trips with its 2 images.
        assertTrue(new File(mMedia, "Trips/beach.png").exists());
        assertEquals(2, folder("Trips").mImages.size());
    }

    @Test
    public void deletedImageGoesToTheRecycleBinAndComesBack() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Camera"));
        BaseFragment fragment = mActivity.getCurrentFragment();
        ImageAdapterItem image = fragment.getListOfImages().get(0);
        mActivity.switchToImageMultiSelect();
        mActivity.processSingleTapUpOnImage(image);
        runCommand(R.id.deleteImagesDirectlyMenuItem);
        assertFalse(new File(image.imagePath).exists());
        // Camera showed 3 images, and the deleted one leaves 2.
        assertEquals(2, fragment.getListOfImages().size());

        mActivity.onBackPressed();
        // The recycle bin is listed as a folder titled with the app's string, so it is found by
        // that title.
        mActivity.processSingleTapUpOnFolder(folder(mActivity.getString(R.string.general_recycleBin)));
        mActivity.switchToImageMultiSelect();
        // The same fragment object now lists the recycle bin, and the one deleted image is its
        // first item.
        mActivity.processSingleTapUpOnImage(fragment.getListOfImages().get(0));
        runCommand(R.id.restoreFromRecycleBin);
        // Restoring puts the file back at its original path.
        assertTrue(new File(image.imagePath).exists());
    }

    @Test
    public void deletingTheRecycleBinsFolderEmptiesIt() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Camera"));
        mActivity.switchToImageMultiSelect();
        mActivity.processSingleTapUpOnImage(mActivity.getCurrentFragment().getListOfImages().get(0));
        runCommand(R.id.deleteImagesDirectlyMenuItem);
        mActivity.onBackPressed();
        longPress(folder(mActivity.getString(R.string.general_recycleBin)));
        runCommand(R.id.deleteFolderMenuItem);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.runStartedServices();
        assertTrue(Globals.mDatabaseWrapper.loadRecycleBinItems().isEmpty());
    }

    @Test
    public void selectedImagesAreCopiedToThePickedFolder() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Camera"));
        mActivity.switchToImageMultiSelect();
        ImageAdapterItem image = mActivity.getCurrentFragment().getListOfImages().get(2);
        mActivity.processSingleTapUpOnImage(image);
        runCommand(R.id.copyImagesToMenuItem);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The picker's answer: the target folder path, with "isCopy" set to true.
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("path", new File(mMedia, "Holidays").getAbsolutePath()).putExtra("isCopy", true));
        StartApp.runStartedServices();
        assertTrue(new File(mMedia, "Holidays/" + image.imageName).exists());
        // The source still exists, which shows the image was copied, not moved.
        assertTrue(new File(image.imagePath).exists());
    }

    @Test
    public void aFolderDraggedByItsHandleKeepsItsPlaceInTheCustomOrder() throws Exception {
        // Custom sort mode shows the drag handles the test grabs.
        runCommand(R.id.switchToFoldersCustomSort);
        ListOfFoldersView view = mActivity.getCurrentFragment().getListOfFoldersView();
        // Drawing places the drag handles.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Items 0 and 1 are Camera and Holidays in their first order.
        Rect camera = view.getPainter().mDrawItems.get(0).dragHandleRect, holidays = view.getPainter().mDrawItems.get(1).dragHandleRect;
        // The press lands on Camera's handle, which starts a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, camera.centerX(), camera.centerY(), 0));
        // A move takes the item where the finger was before it.
        for (int i = 0; i < 2; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, holidays.centerX(), holidays.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, holidays.centerX(), holidays.centerY(), 0));
        // Saving the order reorders the view's items, so Holidays is now first.
        runCommand(R.id.saveFoldersCustomOrderMenuItem);
        assertEquals("Holidays", ((FolderAdapterItem) view.getItems().get(0)).getTitle());
    }

    @Test
    public void aSelectedJpegIsTurnedByItsOrientationTag() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Camera"));
        mActivity.switchToImageMultiSelect();
        // The path is taken before the command, which could replace the list's items.
        String path = mActivity.getCurrentFragment().getListOfImages().get(0).imagePath;
        mActivity.processSingleTapUpOnImage(mActivity.getCurrentFragment().getListOfImages().get(0));
        runCommand(R.id.rotate90Clockwise);
        // The command writes the EXIF orientation tag, which now reads ORIENTATION_ROTATE_90. The
        // default 0 makes a missing tag fail.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void selectedImagesAreRenamedThroughTheBatchRenameScreen() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Holidays"));
        mActivity.switchToImageMultiSelect();
        // Selects both Holidays images.
        for (ImageAdapterItem image : mActivity.getCurrentFragment().getListOfImages())
            mActivity.processSingleTapUpOnImage(image);
        runCommand(R.id.renameImageMenuItem);
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        BatchRenameActivity screen = Robolectric.buildActivity(BatchRenameActivity.class, intent).setup().get();
        EditText pattern = screen.findViewById(R.id.patternEditText);
        pattern.setText("");
        // An empty pattern is refused.
        screen.findViewById(R.id.okButton).performClick();
        // The screen stays open after OK with an empty pattern.
        assertFalse(screen.isFinishing());

        // Typed, so the picked token goes in after it.
        pattern.append("trip_");
        ((EditText) screen.findViewById(R.id.counterStartEditText)).setText("10");
        ((EditText) screen.findViewById(R.id.counterIntervalEditText)).setText("5");
        // Opens the item picker dialog tagged "pickBatchRenameItem".
        screen.findViewById(R.id.insertItemButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ((PickBatchRenameItemsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pickBatchRenameItem")).getDialog().findViewById(R.id.mainRecyclerView);
        // The counter, 20th of BatchRenameManager's items.
        items.scrollToPosition(19);
        // Lets the RecyclerView lay out row 19, so it has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        items.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.mainLinearLayout).performClick();
        screen.findViewById(R.id.okButton).performClick();
        // Passes the batch rename screen's result back, and the main screen runs the rename.
        shadowOf(mActivity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StartApp.runStartedServices();
        // The pattern is saved with the counter as its token text after the typed prefix.
        assertEquals("trip_counter", Globals.lastBatchRenamePattern);
        // Only the two renamed files remain: trip_10.png, then 10 + 5 = 15 gives trip_15.png.
        assertEquals(new HashSet<>(Arrays.asList("trip_10.png", "trip_15.png")), new HashSet<>(Arrays.asList(new File(mMedia, "Holidays").list())));
    }

    @Test
    public void anEditedImageSavedAsANewFileJoinsItsFolder() throws Exception {
        mActivity.processSingleTapUpOnFolder(folder("Holidays"));
        mActivity.switchToImageMultiSelect();
        mActivity.processSingleTapUpOnImage(mActivity.getCurrentFragment().getListOfImages().get(0));
        runCommand(R.id.editImageMenuItem);
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The editor reads the image through the media URI the command hands it.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, new Intent(intent)).setup().get();
        // Saved at half the size.
        editor.onSaveImage(0.5f, Bitmap.CompressFormat.PNG, 100, false);
        shadowOf(mActivity).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartApp.runStartedServices();
        // The original beach.png already exists, so the edit is saved beside it as
        // "beach~(1).png".
        Bitmap saved = BitmapFactory.decodeFile(new File(mMedia, "Holidays/beach~(1).png").getPath());
        // At scale 0.5, the 64 by 48 sample becomes 32 by 24.
        assertEquals(32, saved.getWidth());
        assertEquals(24, saved.getHeight());
        // Holidays now lists 3 images: its 2 samples plus the saved edit.
        assertEquals(3, mActivity.getCurrentFragment().getListOfImages().size());
    }
}
