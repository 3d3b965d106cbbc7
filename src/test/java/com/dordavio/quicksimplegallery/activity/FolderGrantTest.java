/*
 * Runs a rotate and then a delete on a picture in the internal storage's Pictures folder. The
 * first rotate must leave the file untouched and open the grant screen. The test then acts as the
 * system folder picker by returning a tree URI and checks which URIs that grant matches. Finally
 * it repeats the rotate and deletes the file into the recycle bin.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.StartApp;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.setPermissions.SetFolderPermissionsActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * File commands on pictures outside Downloads, where a folder needs the user's grant.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderGrantTest {
    @Test
    public void aCommandFirstAsksForTheFoldersGrantAndRunsOnceItIsGiven() throws Exception {
        // The samples are copied into Pictures rather than Downloads so they sit where a folder
        // grant applies.
        File media = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FileUtils.copyDirectory(new File("samples"), media);
        StartApp.setUpMedia(media);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs the services started at launch so the folder list is filled before Camera is looked
        // up.
        StartApp.runStartedServices();
        activity.processSingleTapUpOnFolder(StartApp.folder(activity, "Camera"));
        // The path is taken before any command so later checks read the same file.
        String path = activity.getCurrentFragment().getListOfImages().get(0).imagePath;
        activity.switchToImageMultiSelect();
        activity.processSingleTapUpOnImage(activity.getCurrentFragment().getListOfImages().get(0));
        assertTrue(activity.onOptionsItemSelectedInternal(R.id.rotate90Clockwise));
        StartApp.runStartedServices();
        // The orientation is still 0 after the services ran, so without a grant the rotation was
        // not written.
        assertEquals(0, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // The grant screen lists the folder; a tap opens the system's folder picker there, which
        // returns the folder's tree.
        SetFolderPermissionsActivity screen = Robolectric.buildActivity(SetFolderPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((RecyclerView) screen.findViewById(R.id.mainRecyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topLayout).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri folder = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // Turns the folder's document id into a tree URI, as the picker would return once the user
        // confirms.
        Uri tree = DocumentsContract.buildTreeDocumentUri(folder.getAuthority(), DocumentsContract.getTreeDocumentId(folder));
        // The grant screen receives the tree as if the user had accepted it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // The grant covers the folder's files, not a folder beside it whose name begins with its name.
        assertEquals(tree, FolderPermissionsHelper.getPermissionUriForUri(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree) + "/a.jpg")));
        assertNull(FolderPermissionsHelper.getPermissionUriForUri(Uri.parse(tree + "2")));

        // The selection stayed for another go.
        assertTrue(activity.onOptionsItemSelectedInternal(R.id.rotate90Clockwise));
        StartApp.runStartedServices();
        // One quarter turn from no orientation gives ORIENTATION_ROTATE_90, which shows the
        // repeated rotate ran under the grant.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // Multi-select is entered and the image picked again before the delete.
        activity.switchToImageMultiSelect();
        activity.processSingleTapUpOnImage(activity.getCurrentFragment().getListOfImages().get(0));
        assertTrue(activity.onOptionsItemSelectedInternal(R.id.deleteImagesDirectlyMenuItem));
        StartApp.runStartedServices();
        assertFalse(new File(path).exists());
        // The file is gone from disk, while the recycle bin's first entry still records its
        // original path.
        assertEquals(path, Globals.mDatabaseWrapper.loadRecycleBinItems().get(0).originalPath);
    }
}
