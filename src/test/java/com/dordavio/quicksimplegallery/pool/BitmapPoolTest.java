package com.dordavio.quicksimplegallery.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {
    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void reusesGivenBackBitmapsBySizeAndRecyclesPastTheLimit() {
        BitmapPool pool = new BitmapPool(2);
        Bitmap small = bitmap(10, 10), big = bitmap(20, 20), extra = bitmap(20, 20);
        pool.recycle(small);
        pool.recycle(big);
        pool.recycle(extra);
        assertTrue(extra.isRecycled());
        assertNull(pool.getBitmap(30, 30));
        assertSame(big, pool.getBitmap(20, 20));
        assertSame(small, pool.getBitmap());
        assertNull(pool.getBitmap());
    }

    @Test
    public void sizedPoolKeepsOnlyItsSizeAndClearPoolRecyclesAll() {
        BitmapPool pool = new BitmapPool(16, 16, 40);
        Bitmap tile = bitmap(16, 16), partial = bitmap(16, 8);
        pool.recycle(tile);
        pool.recycle(partial);
        assertTrue(partial.isRecycled());
        pool.clearPool();
        assertTrue(tile.isRecycled());
        assertNull(pool.getBitmap(16, 16));
    }

    @Test
    public void objectPoolHandsBackFinalizedObjectsUpToItsSize() {
        ObjectPool pool = new ObjectPool(new BitmapOptionsPoolObjectFactory(), 1);
        BitmapOptionsPoolObject first = (BitmapOptionsPoolObject) pool.newObject();
        BitmapOptionsPoolObject second = (BitmapOptionsPoolObject) pool.newObject();
        first.inSampleSize = 4;
        first.inBitmap = bitmap(4, 4);
        pool.freeObject(first);
        pool.freeObject(second);
        BitmapFactory.Options reused = (BitmapFactory.Options) pool.newObject();
        assertSame(first, reused);
        assertNull(reused.inBitmap);
        assertEquals(1, reused.inSampleSize);
        assertNotSame(second, pool.newObject());
    }
}
