package com.dordavio.quicksimplegallery.classes;

import static org.junit.Assert.assertEquals;

import com.dordavio.quicksimplegallery.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewFileTest {
    @Test
    public void previewIsNamedByThePathHashInTheCacheFolderEachTime() {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        // The shared builder is reused, so a shorter name after a longer one must not keep its tail.
        for (String source : new String[] {"/sdcard/DCIM/IMG_0001.jpg", "a"}) {
            assertEquals(new File(Globals.getCacheFolder() + source.hashCode() + ".jpg"), CommonFunctions.getPreviewFile(source));
        }
    }
}
