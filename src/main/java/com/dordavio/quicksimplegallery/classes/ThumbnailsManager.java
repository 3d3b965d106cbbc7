/*
 * Keeps thumbnail bitmaps in memory, split by decode sample size into separate LRU caches at array
 * slots 1, 2, 4 and 8. Bitmaps pushed out of a cache go into a small reuse pool for that size, or
 * are recycled once the pool is full. A cache miss queues a read on the ThumbnailReader, and
 * onBitmapLoaded later stores the result and sends a local broadcast. Every cache and pool access
 * locks on mThumbnailsCacheArray, while the queue of thumbnails to generate locks on
 * mMapOfThumbnailsToCreate. createBitmap separately queues a path and starts
 * ThumbnailGeneratorService.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.services.ThumbnailGeneratorService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings("unused")
public class ThumbnailsManager {
    /**
     * Capacity given to each of the four per-sample-size caches.
     */
    private static final int DEFAULT_MAX_CACHED_THUMBNAILS = 200;
    /**
     * Arrays are sized MAX_IN_SAMPLE_SIZE+1 so a sample size indexes them directly. Only slots 1,
     * 2, 4 and 8 are filled, so any other sample size reaches a null slot and throws
     * NullPointerException.
     */
    private static final int MAX_IN_SAMPLE_SIZE = 8;

    /**
     * Paths waiting for thumbnail generation, stored with the path as both key and value, so
     * queueing the same path twice keeps a single entry; guarded by locking on itself.
     */
    public final MyCommonLRUCache<String, String> mMapOfThumbnailsToCreate = new MyCommonLRUCache<>(100);
    /**
     * Paths whose thumbnail is currently being generated; createBitmap reads it under the
     * mMapOfThumbnailsToCreate lock and skips such paths.
     */
    public final HashSet<String> mMapOfThumbnailsBeingProcessed = new HashSet<>();

    /**
     * Shared intent without extras, reused for every general "thumbnail ready" broadcast.
     */
    private Intent mBitmapLoadedIntent = new Intent("com.dordavio.quicksimplegallery.bitmapLoaded");

    /**
     * One cache per sample size, indexed by that size.
     */
    private final ThumbnailsLRUCache<String, Bitmap>[] mThumbnailsCacheArray = new ThumbnailsLRUCache[MAX_IN_SAMPLE_SIZE+1];
    /**
     * Pools of bitmaps ready for reuse, indexed the same way as the caches.
     */
    private ArrayList<Bitmap>[] mListOfAvailableBitmapsArray;

    private ThumbnailReader mThumbnailReader;

    /**
     * LRU cache that, when it outgrows its capacity, passes the eldest bitmap to the reuse pool
     * for its sample size instead of just dropping it.
     */
    public class ThumbnailsLRUCache<A, B> extends LRUCache<A, B> {
        static final long serialVersionUID = 41L;
        int mInSampleSize;

        ThumbnailsLRUCache(int capacity, int inSampleSize) {
            super(capacity);
            mInSampleSize = inSampleSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<A, B> eldest) {
            synchronized (this) {
                // With capacity 200 the map already holds 201 entries when this runs, so only then
                // is the eldest bitmap pooled; returning true makes the map remove that eldest
                // entry.
                if (size()>mCapacity) {
                    B lastField = eldest.getValue();
                    if (lastField != null) {
                        //Add bitmap to reusable set
                        addAvailableBitmap((Bitmap) lastField, mInSampleSize);
                    }
                }
                return (size() > mCapacity);
            }
        }
    }

    /**
     * Leaves every slot null except the four supported sample sizes, then starts the reader thread
     * and initializes it, giving it this manager so results can come back here.
     */
    public ThumbnailsManager() {
        for (int i=0;i<=MAX_IN_SAMPLE_SIZE;i++) {
            mThumbnailsCacheArray[i] = null;
        }
        mThumbnailsCacheArray[1] = new ThumbnailsLRUCache<>(DEFAULT_MAX_CACHED_THUMBNAILS,1);
        mThumbnailsCacheArray[2] = new ThumbnailsLRUCache<>(DEFAULT_MAX_CACHED_THUMBNAILS,2);
        mThumbnailsCacheArray[4] = new ThumbnailsLRUCache<>(DEFAULT_MAX_CACHED_THUMBNAILS,4);
        mThumbnailsCacheArray[8] = new ThumbnailsLRUCache<>(DEFAULT_MAX_CACHED_THUMBNAILS,8);

        mListOfAvailableBitmapsArray = new ArrayList[MAX_IN_SAMPLE_SIZE+1];
        for (int i=0;i<=MAX_IN_SAMPLE_SIZE;i++) {
            mListOfAvailableBitmapsArray[i] = null;
        }
        mListOfAvailableBitmapsArray[1] = new ArrayList<>();
        mListOfAvailableBitmapsArray[2] = new ArrayList<>();
        mListOfAvailableBitmapsArray[4] = new ArrayList<>();
        mListOfAvailableBitmapsArray[8] = new ArrayList<>();
        mThumbnailReader = new ThumbnailReader(this);
        mThumbnailReader.start();
        mThumbnailReader.init();
    }


    /**
     * Queues a path for generation unless it is already being processed, then starts the generator
     * service if it is not running.
     */
    public void createBitmap(String path) {
        synchronized (mMapOfThumbnailsToCreate) {
            //Avoid creating again thumbnail being processed
            if (mMapOfThumbnailsBeingProcessed.contains(path))
                return;

            mMapOfThumbnailsToCreate.put(path, path);
        }

        // startService can throw IllegalStateException, for example when the app may not start a
        // service at that moment; the error is only logged and the path stays queued.
        try {
            if (!ThumbnailGeneratorService.isRunning()) {
                Intent service = new Intent(Globals.mApplicationContext, ThumbnailGeneratorService.class);
                Globals.mApplicationContext.startService(service);
            }
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps pool plus cache at capacity plus 10. Example: during an eviction the cache holds 201 of
     * 200, so 210 > pool + 201 holds while the pool has fewer than 9 bitmaps; beyond that, bitmaps
     * are recycled. A null bitmap is ignored.
     */
    public void addAvailableBitmap(Bitmap bitmap, int inSampleSize) {
        // Callers such as removeEldestEntry, reached from onBitmapLoaded, already hold this lock;
        // Java monitors are reentrant, so taking it again does not block.
        synchronized (mThumbnailsCacheArray) {
            if (bitmap == null)
                return;
            //Only add 10 extra bitmaps
            if (mThumbnailsCacheArray[inSampleSize].getCapacity()+10>mListOfAvailableBitmapsArray[inSampleSize].size() +
                    mThumbnailsCacheArray[inSampleSize].size()) {
                mListOfAvailableBitmapsArray[inSampleSize].add(bitmap);
            } else {
                bitmap.recycle();
            }
        }
    }


    /**
     * Uses the general broadcast, with no path in it, when the thumbnail arrives later.
     */
    public Bitmap getThumbnailForPath(String path, ImageAdapterItem image, int inSampleSize) {
        return getThumbnailForPath(path,image,false, inSampleSize);
    }

    //This method ensures a thread safe copy of the thumbnail
    public Bitmap getThumbnailCopyForPath(String path, ImageAdapterItem image, int inSampleSize) {
        // The check and copy happen under the cache lock, so a bitmap this class recycles cannot
        // be recycled in between; the caller owns the copy, and gets null on a miss or when the
        // cached bitmap is recycled.
        synchronized (mThumbnailsCacheArray) {
            Bitmap thumbnail = getThumbnailForPath(path,image,false, inSampleSize);
            if (thumbnail != null && !thumbnail.isRecycled()) {
                return thumbnail.copy(Globals.THUMBS_BITMAP_CONFIG, false);
            }
        }
        return null;
    }

    /**
     * Returns the cached bitmap or null. On a miss it asks the reader to load it unless the key is
     * already present, because a key stored with a null bitmap marks a load that yielded nothing,
     * which stops repeated requests.
     */
    private Bitmap getThumbnailForPath(String path, ImageAdapterItem image, boolean shouldNotify, int inSampleSize) {
        if (path == null)
            return null;
        synchronized (mThumbnailsCacheArray) {
            //we have it cached
            Bitmap bitmap = mThumbnailsCacheArray[inSampleSize].get(path);
            if (bitmap != null) {
                return bitmap;
            }
            //we dont have it cache but lets ensure is not currently being processed
            if (!mThumbnailsCacheArray[inSampleSize].containsKey(path)) {
                mThumbnailReader.addItemToGet(path, image, shouldNotify, inSampleSize);
            }
        }
        return null;
    }

    //Called by the thumbnail reader whenever a new bitmap thumbnail is available
    void onBitmapLoaded(String path, Bitmap bitmap, boolean shouldNotify, int inSampleSize) {
        synchronized (mThumbnailsCacheArray) {
            if (path != null) {
                mThumbnailsCacheArray[inSampleSize].put(path, bitmap);
            }
            if (mThumbnailsCacheArray[inSampleSize].containsKey(path)) {
                // Every request made from this class passes false, which sends the shared intent;
                // true sends a fresh intent carrying the path under "fullPath".
                if (!shouldNotify) {
                    //Notify all Fragments that a new thumbnail is ready
                    LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(mBitmapLoadedIntent);
                } else {
                    Intent intent = new Intent("com.dordavio.quicksimplegallery.bitmapLoaded");
                    Bundle extras = new Bundle();
                    extras.putString("fullPath", path);
                    intent.putExtras(extras);
                    LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
                }
            }
        }
    }

    //Called whenever a new thumbnail has been inserted
    public void onBitmapInserted(String path) {
        //Notify all Fragments that a new thumbnail is ready
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(mBitmapLoadedIntent);
    }

    /**
     * Removes the path from all four caches under one lock, so other threads never see it removed
     * from only some sizes.
     */
    public void removeFromCache(String pathTile) {
        synchronized (mThumbnailsCacheArray) {
            removeFromCache(pathTile, 1);
            removeFromCache(pathTile, 2);
            removeFromCache(pathTile, 4);
            removeFromCache(pathTile, 8);
        }
    }

    /**
     * The removed bitmap goes to the reuse pool, or is recycled if the pool is full; when nothing
     * was cached, addAvailableBitmap gets null and returns.
     */
    private void removeFromCache(String pathTile, int inSampleSize) {
        synchronized (mThumbnailsCacheArray) {
            Bitmap bitmap = mThumbnailsCacheArray[inSampleSize].get(pathTile);
            if (bitmap != null) {
                mThumbnailsCacheArray[inSampleSize].remove(pathTile);
            }
            addAvailableBitmap(bitmap, inSampleSize);
        }
    }

    /**
     * Drops the given paths from every cache; unlike the single-path version, removed bitmaps are
     * neither pooled nor recycled here.
     */
    public void removeFromCache(ArrayList<String> pathListTile) {
        removeFromCache(1, pathListTile);
        removeFromCache(2, pathListTile);
        removeFromCache(4, pathListTile);
        removeFromCache(8, pathListTile);
    }

    void removeFromCache(int inSampleSize, ArrayList<String> pathListTile) {
        ThumbnailsLRUCache<String, Bitmap> cache = mThumbnailsCacheArray[inSampleSize];
        synchronized (mThumbnailsCacheArray) {
            for (String path : pathListTile) {
                cache.remove(path);
            }
        }
    }

    public void clearCache() {
        clearCache(1);
        clearCache(2);
        clearCache(4);
        clearCache(8);
    }
    /**
     * Copies the bitmaps and empties the cache while locked, then recycles them outside the lock;
     * the reuse pool is handled the same way afterwards.
     */
    private void clearCache(int inSampleSize) {
        ArrayList<Bitmap> listBitmapsToRecycle = new ArrayList<>();
        synchronized (mThumbnailsCacheArray) {
            listBitmapsToRecycle.addAll(mThumbnailsCacheArray[inSampleSize].values());
            mThumbnailsCacheArray[inSampleSize].clear();
        }
        for (Bitmap bitmap : listBitmapsToRecycle) {
            recycleBitmap(bitmap);
        }
        //Also clean pool of bitmaps
        ArrayList<Bitmap> listBitmapsToRecycleFromAvailable = new ArrayList<>();
        synchronized (mThumbnailsCacheArray) {
            listBitmapsToRecycleFromAvailable.addAll(mListOfAvailableBitmapsArray[inSampleSize]);
            mListOfAvailableBitmapsArray[inSampleSize].clear();
        }
        for (Bitmap bitmap : listBitmapsToRecycleFromAvailable) {
            recycleBitmap(bitmap);
        }
    }

    public void trimMemory(int level) {
        // Clears on TRIM_MEMORY_RUNNING_CRITICAL, or at TRIM_MEMORY_BACKGROUND or any higher level
        // (moderate, complete); lower levels such as RUNNING_LOW or UI_HIDDEN keep the caches.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearCache();
        }
    }

    public int getCachedThumbnailCount() {
        synchronized (mThumbnailsCacheArray) {
            int count = 0;
            // Null slots (0, 3, 5, 6, 7) are skipped.
            for (ThumbnailsLRUCache<String, Bitmap> cache : mThumbnailsCacheArray) {
                if (cache != null) {
                    count += cache.size();
                }
            }
            return count;
        }
    }

    public long getCachedThumbnailBytes() {
        synchronized (mThumbnailsCacheArray) {
            long bytes = 0;
            for (ThumbnailsLRUCache<String, Bitmap> cache : mThumbnailsCacheArray) {
                if (cache == null) {
                    continue;
                }
                for (Bitmap bitmap : cache.values()) {
                    bytes += getBitmapBytes(bitmap);
                }
            }
            return bytes;
        }
    }

    public int getPooledThumbnailCount() {
        synchronized (mThumbnailsCacheArray) {
            int count = 0;
            for (ArrayList<Bitmap> list : mListOfAvailableBitmapsArray) {
                if (list != null) {
                    count += list.size();
                }
            }
            return count;
        }
    }

    public long getPooledThumbnailBytes() {
        synchronized (mThumbnailsCacheArray) {
            long bytes = 0;
            for (ArrayList<Bitmap> list : mListOfAvailableBitmapsArray) {
                if (list == null) {
                    continue;
                }
                for (Bitmap bitmap : list) {
                    bytes += getBitmapBytes(bitmap);
                }
            }
            return bytes;
        }
    }

    /**
     * Null and recycled bitmaps count as 0 bytes, so these totals include only live allocations.
     */
    private static long getBitmapBytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Takes the first pooled bitmap out of the list, so only the caller holds it; returns null
     * when the pool for that size is empty.
     */
    public Bitmap getAvailableBitmap(int inSampleSize) {
        synchronized (mThumbnailsCacheArray) {
            //Now let's get a recyclable bitmap
            if (mListOfAvailableBitmapsArray[inSampleSize].size() > 0) {
                Bitmap bitmap = mListOfAvailableBitmapsArray[inSampleSize].get(0);
                mListOfAvailableBitmapsArray[inSampleSize].remove(0);
                return bitmap;
            }
        }
        return null;
    }

}
