/*
 * Checks that the folder picker, opened for a move, shows the move title and that its floating
 * button finishes with the chosen folder and the move flag passed back. The intent is built by
 * hand, Robolectric drives the activity through its lifecycle, and the result is read from the
 * activity's shadow.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickCopyFolderActivityTest {

    @Test
    public void returnsThePickedFolderAndEchoesTheMove() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickCopyFolderActivity.class).putExtra("isCopy", false);
        PickCopyFolderActivity activity = Robolectric.buildActivity(PickCopyFolderActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.imageViewer_move), activity.getTitle().toString());

        activity.findViewById(R.id.floatingActionButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // No folder was navigated to, so the test expects the internal storage root as the
        // returned path.
        assertEquals(StorageUtils.getInternalStorageRoot(), result.getStringExtra("path"));
        // The default of true means a missing extra fails this check as well as a wrong one.
        assertFalse(result.getBooleanExtra("isCopy", true));
    }
}
