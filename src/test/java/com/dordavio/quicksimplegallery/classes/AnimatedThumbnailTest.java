/*
 * Checks that a folder whose animated cover file changes asks its view to redraw once the new
 * cover has been decoded. draw asks the folder for the cover once to start the decode, then waits
 * for the loader's pending count to reach zero while idling the main looper. It then asks again to
 * get the decoded drawable. The test loads one cover, clears the view's invalidation flag, then
 * loads a second file with the same content and checks the view was invalidated.
 */
package com.dordavio.quicksimplegallery.classes;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.dordavio.quicksimplegallery.Globals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

// Animated WebP thumbnails decode through ImageDecoder, which needs the native graphics.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedThumbnailTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Asks for the cover as a painter does, then lets the decode finish.
     */
    static Drawable draw(FolderAdapterItem folder, File cover, View view) throws InterruptedException {
        folder.getAnimatedThumbnail(cover.getPath(), view, 100);
        // Decoding runs on another thread, so this polls at most 250 times at 20 ms each, about 5
        // s of real time.
        for (int i = 0; i < 250 && AnimatedImageDrawableLoader.getLoadingDrawableCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return folder.getAnimatedThumbnail(cover.getPath(), view, 100);
    }

    @Test
    public void aFolderWhoseAnimatedCoverChangesIsRedrawnWhenTheNewOneHasLoaded() throws Exception {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        File first = mFolder.newFile("first.webp"), second = mFolder.newFile("second.webp");
        Files.copy(new File("src/test/data/animated.webp").toPath(), first.toPath(), REPLACE_EXISTING);
        // The second cover is a byte-for-byte copy of the first, so only its path differs.
        Files.copy(first.toPath(), second.toPath(), REPLACE_EXISTING);
        FolderAdapterItem folder = new FolderAdapterItem(mFolder.getRoot());
        assertNotNull(draw(folder, first, view));

        // Clearing the flag means the later check sees only invalidations from loading the second
        // cover.
        shadowOf(view).clearWasInvalidated();
        assertNotNull(draw(folder, second, view));
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
