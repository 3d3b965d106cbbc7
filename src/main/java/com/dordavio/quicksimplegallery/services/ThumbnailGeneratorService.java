/*
 * Builds thumbnails in the background for paths queued in the shared thumbnails manager. Each
 * start runs processStuff, which drains the to-create map newest first and hands each path to a
 * small thread pool. processItem decodes the image, or grabs a video frame, then scales, crops and
 * rotates it, stores it in the database and notifies the manager. A failed decode is retried later
 * from the main thread, and after enough failures a placeholder is stored instead. Static fields
 * keep the pool, the flags and the retry counts shared across service instances.
 */
package com.dordavio.quicksimplegallery.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.MetadataInformation;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbnailGeneratorService  extends IntentService {
    static final Object mutex = new Object();
    static Boolean mIsRunning = false;
    static ThreadPoolExecutor mExecutor;
    static boolean mPendingScanning = false;
    /**
     * Failed attempts per path, written by worker threads and cleared once the path gets a stored
     * thumbnail.
     */
    static HashMap<String, Integer> mNumberOfRetries = new HashMap<>();

    Paint mPaint = new Paint();

    /**
     * Also the cap on items in flight, which the wait loop in processStuff checks.
     */
    int mNumThreads = Runtime.getRuntime().availableProcessors();
    AtomicInteger mNumActiveItems = new AtomicInteger();
    // Id of the latest dropped start: stopSelf stops the service only with the newest start id.
    volatile int mDroppedStartId = 0;

    public ThumbnailGeneratorService() {
        super("ThumbnailGeneratorService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A pass is already queued and will drain every queued path, so this start is not queued
        // again; only its id is kept for stopSelf.
        if (mPendingScanning) {
            mDroppedStartId = startId;
            return flags;
        }
        mPendingScanning = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIsRunning = true;
        // Cleared before the pass starts, so a start arriving during the pass queues one more pass
        // and no newly added path is missed.
        mPendingScanning = false;
        // Starts dropped until now are served by this pass.
        int droppedStartId = mDroppedStartId;
        processStuff();
        mIsRunning = false;
        stopSelf(droppedStartId);
    }

    public void processStuff() {
        if (mExecutor == null)
            mExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(Math.max(2, Math.min(mNumThreads, 5)));

        mNumActiveItems.set(0);
        while (true) {
            final String pathFinal;
            synchronized (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate) {
                if (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.size() == 0)
                    break;
                // Taking the path and adding it to the being-processed set under the same lock
                // means other threads never see it in neither map.
                pathFinal = Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.getNewestValue();

                Globals.mThumbnailsManager.mMapOfThumbnailsBeingProcessed.add(pathFinal);

                if (pathFinal != null)
                    Globals.mThumbnailsManager.mMapOfThumbnailsToCreate.remove(pathFinal);
            }

            mNumActiveItems.addAndGet(1);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        processItem(pathFinal);

                        synchronized (Globals.mThumbnailsManager.mMapOfThumbnailsToCreate) {
                            Globals.mThumbnailsManager.mMapOfThumbnailsBeingProcessed.remove(pathFinal);
                        }
                    } finally {
                        // In finally so the count drops even if processItem throws; otherwise the
                        // wait loop below could spin forever.
                        mNumActiveItems.addAndGet(-1);
                    }
                }
            });

            // wait until a worker slot is free
            while (mNumActiveItems.get() >= mNumThreads) {
                try {
                    // Polls every 20 ms until an in-flight item finishes.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    public void processItem(String path) {
        Object[] tempResults = null;

        // file type 2 is a video
        boolean isVideo = CommonFunctions.getFileType(path) == Globals.FILE_TYPE_VIDEO;

        if (isVideo == false) {
            try {
                tempResults = CommonFunctions.decodeFile(path, CommonFunctions.getSavedThumbsSize(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bitmap b = CommonFunctions.getVideoFrame(path);

                tempResults = new Object[3];
                tempResults[0] = b;
                tempResults[1] = 1;
                tempResults[2] = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only element 0, the bitmap, is read here; a decode or frame failure leaves this null.
        Bitmap bitmap = tempResults != null ? (Bitmap) tempResults[0] : null;
        if (bitmap != null) {
            int orientation = 1;

            if (isVideo == false) {
                try {
                    MetadataInformation metadata = CommonFunctions.getMetadata(path);
                    if (metadata != null)
                        orientation = metadata.orientation;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The decoded original goes back to the decoding pool once the rotated copy exists.
            Bitmap rotatedBitmap = CommonFunctions.scaleCropAndRotateBitmap(bitmap, orientation, mPaint);
            Globals.getThumbnailsDecodingBitmapPool().recycle(bitmap);
            bitmap = rotatedBitmap;
        }

        if (bitmap == null) {
            Integer counter = ThumbnailGeneratorService.mNumberOfRetries.get(path);
            // The count rises by one per retryLater, so a path is retried five times; on the sixth
            // failure, with the count at 5, the placeholder pixel is stored.
            if (counter == null || counter < 5) {
                retryLater(path);
                return;
            } else {
                bitmap = CommonFunctions.getTransparentPixel();
            }
        }

        // Success or placeholder both end the retry cycle for this path.
        ThumbnailGeneratorService.mNumberOfRetries.remove(path);
        Globals.mDatabaseWrapper.insertOrReplaceThumbnail(path, bitmap);
        Globals.mThumbnailsManager.onBitmapInserted(path);

        // Only bitmaps wider than one pixel go back to the scaling pool.
        if (bitmap.getWidth() > 1)
            Globals.getThumbnailsScalingAndRotatingBitmapPool().recycle(bitmap);
    }

    void retryLater(final String path) {
        Integer counter = ThumbnailGeneratorService.mNumberOfRetries.get(path);
        if (counter == null)
            counter = 0;
        ThumbnailGeneratorService.mNumberOfRetries.put(path, ++counter);

        Handler handler = new Handler(Looper.getMainLooper());
        // Re-requests the path through the manager after 100 ms on the main thread rather than
        // blocking a worker.
        handler.postDelayed(() -> {
            Globals.mThumbnailsManager.createBitmap(path);
        }, 100);
    }
}
