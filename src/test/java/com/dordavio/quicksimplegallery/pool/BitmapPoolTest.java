package com.dordavio.quicksimplegallery.pool;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {
    /**
     * Thumbnail scaling and the viewer's tiles draw into the bitmap they ask for by size; no test of
     * those jobs looks at the pixels a wrong size would misplace.
     */
    @Test
    public void aBitmapAskedForBySizeHasThatSize() {
        BitmapPool pool = new BitmapPool(2);
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        pool.recycle(small);
        pool.recycle(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertNull(pool.getBitmap(30, 30));
        assertSame(small, pool.getBitmap(10, 10));
    }
}
