/*
 * Loads stored thumbnails for queued file paths on its own background thread. addItemToGet pushes
 * a pooled PhotoToLoad onto the front of the queue and posts getBitmaps to the thread's Handler.
 * getBitmaps drains the queue from the front, so the newest request is served first. Bitmaps whose
 * stored version no longer matches the file are discarded. Valid ones go to
 * ThumbnailsManager.onBitmapLoaded, and for the rest ThumbnailsManager.createBitmap is asked to
 * build them.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.pool.ObjectPool;
import com.dordavio.quicksimplegallery.pool.PoolObject;
import com.dordavio.quicksimplegallery.pool.PoolObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

class ThumbnailReader extends HandlerThread {
    private ThumbnailsManager mThumbnailManager;
    private Handler mHandler;
    private PhotosQueue mPhotosQueue = new PhotosQueue();
    /**
     * Guards mMayPostNewRunnable; the queue's list and map are locked on themselves.
     */
    private final Object mMutex = new Object();
    private boolean mMayPostNewRunnable = true;
    /**
     * PhotoToLoad objects are taken from and returned to this pool instead of being allocated for
     * each request.
     */
    private ObjectPool mPhotoToLoadPool = new ObjectPool(new PhotoToLoadPoolObjectFactory(),50);

    ThumbnailReader(ThumbnailsManager thumbnailsManager) {
        super("ThumbnailReader");
        this.mThumbnailManager = thumbnailsManager;
    }

    void init() {
        // Call only after start(): getLooper waits for the thread's looper and returns null if the
        // thread is not alive. addItemToGet needs mHandler set.
        mHandler = new Handler(getLooper());
    }

    private Runnable mCheckBitmapsRunnable = new Runnable() {@Override public void run() {getBitmaps();}};

    private void getBitmaps() {
        PhotoToLoad photoToLoad;
        while (true) {
            Bitmap image = null;
            photoToLoad = null;
            // Takes the entry at index 0, where addItemToGet inserts, so the queue works last-in,
            // first-out.
            synchronized (mPhotosQueue.listOfPhotos) {
                if (mPhotosQueue.listOfPhotos.size() != 0) {
                    photoToLoad = mPhotosQueue.listOfPhotos.get(0);
                    mPhotosQueue.listOfPhotos.remove(0);
                }
            }
            if (photoToLoad != null) {
                String fullPath = photoToLoad.fullPath;
                // Index 0 holds the stored bitmap and index 1 holds its stored version as a Long.
                Object[] bitmapData = Globals.mDatabaseWrapper.getBitmap(photoToLoad.fullPath, mThumbnailManager, photoToLoad.mInSampleSize);
                long fileLastModified = new File(photoToLoad.fullPath).lastModified();

                image = (Bitmap) bitmapData[0];
                long dbVersion = (Long) bitmapData[1];
                // A version that differs from the file's last-modified time means the file
                // changed, or no longer exists (lastModified then gives 0). The stored thumbnail
                // is deleted and treated as missing.
                if (dbVersion != fileLastModified) {
                    Globals.mDatabaseWrapper.deleteThumbnail(photoToLoad.fullPath);
                    image = null;
                }
                if (image != null) {
                    mThumbnailManager.onBitmapLoaded(photoToLoad.fullPath,image,photoToLoad.sendPathInNotificationIntent,photoToLoad.mInSampleSize);
                }
                // The path leaves the index once handled, so a later request for it is queued
                // again instead of being ignored.
                synchronized(mPhotosQueue.pathIndexMap) {
                    mPhotosQueue.pathIndexMap.remove(photoToLoad.fullPath);
                }

				// no valid stored thumbnail: let the ThumbnailsManager create it
                if (image == null) {
                    mThumbnailManager.createBitmap(fullPath);
                }
                mPhotoToLoadPool.freeObject(photoToLoad);
            }
            // Stops once the queue is empty; the next addItemToGet posts the runnable again.
            if (mPhotosQueue.listOfPhotos.size() == 0) {
                synchronized (mMutex) {
                    mMayPostNewRunnable = true;
                }
                return;
            }
        }
    }


    void addItemToGet(String fullPath, ImageAdapterItem item, boolean sendPathInNotificationIntent,int inSampleSize) {
        synchronized(mPhotosQueue.pathIndexMap) {
            // A path that is already waiting is not queued twice; a repeat request can only switch
            // its notification flag on, never off.
            if (mPhotosQueue.pathIndexMap.containsKey(fullPath)) {
                if (sendPathInNotificationIntent)
                    mPhotosQueue.pathIndexMap.get(fullPath).sendPathInNotificationIntent = true;
                return;
            }
        }
        synchronized(mPhotosQueue.listOfPhotos) {
            PhotoToLoad photoToLoad = (PhotoToLoad)mPhotoToLoadPool.newObject();
            photoToLoad.set(fullPath,item,sendPathInNotificationIntent,inSampleSize);
            mPhotosQueue.listOfPhotos.add(0,photoToLoad);
            mPhotosQueue.pathIndexMap.put(fullPath,photoToLoad);

            synchronized (mMutex) {
                mMayPostNewRunnable = false;
                // Removing the runnable before posting keeps at most one pending copy in the
                // Handler queue, however many items arrive.
                mHandler.removeCallbacks(mCheckBitmapsRunnable);
                mHandler.post(mCheckBitmapsRunnable);
            }
        }
    }

    class PhotosQueue {
        private final ArrayList<PhotoToLoad> listOfPhotos = new ArrayList<PhotoToLoad>();
        private final Hashtable<String, PhotoToLoad> pathIndexMap = new Hashtable<>();

        /**
         * Linear scan that returns the first queued entry with this path, or null; it takes no
         * lock itself.
         */
        PhotoToLoad getPhotoByPath(String path) {
            for (int i = 0; i < listOfPhotos.size(); i++) {
                if (listOfPhotos.get(i).fullPath.equals(path)) {
                    return listOfPhotos.get(i);
                }
            }
            return null;
        }

        /**
         * Removes every entry with this path under the list lock. The index advances only when
         * nothing is removed, because a removal shifts later entries down.
         */
        void clean(String path) {
            synchronized (listOfPhotos) {
                PhotoToLoad photoToLoad;
                int i = 0;
                while (i < listOfPhotos.size()) {
                    if (listOfPhotos.get(i).fullPath.equals(path)) {
                        photoToLoad = listOfPhotos.get(i);
                        listOfPhotos.remove(i);
                    } else
                        i++;
                }

            }
        }
    }

    private class PhotoToLoad implements PoolObject {
        String fullPath;
        ImageAdapterItem imageItem;
        boolean sendPathInNotificationIntent;
        /**
         * Sample size passed on to the database read and to onBitmapLoaded.
         */
        int mInSampleSize;

        PhotoToLoad(){

        }

        public void set(String path,ImageAdapterItem item,boolean sendPathInNotificationIntent,int inSampleSize) {
            this.fullPath = path;
            this.imageItem = item;
            this.sendPathInNotificationIntent = sendPathInNotificationIntent;
            mInSampleSize = inSampleSize;
        }

        /**
         * Clears the path and item references; set overwrites the flag and sample size on the next
         * use.
         */
        @Override
        public void initializePoolObject() {
            fullPath = null;
            imageItem = null;
        }

        @Override
        public void finalizePoolObject() {

        }
    }

    public class PhotoToLoadPoolObjectFactory implements PoolObjectFactory{
        @Override
        public PoolObject createPoolObject() {
            return new PhotoToLoad();
        }
    }
}
