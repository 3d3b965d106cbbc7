/*
 * Decodes images on its own looper thread and hands each result to the activity on the UI thread.
 * addItemToGet skips a path that is being decoded right now and removes earlier queued copies. It
 * then adds the path to a shared queue and posts a task that drains it. Each task takes items from
 * the front under the list lock, decodes them outside the lock, and posts onImageLoaded to the
 * activity, which must be a ViewImageActivity. init must run after start so the handler has a
 * looper.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.dordavio.quicksimplegallery.activity.ViewImageActivity;

import java.util.ArrayList;

public class ImageReaderNew extends HandlerThread
{
    Handler mHandler;
    /**
     * Pending requests; callers lock on listOfPhotos to read or change it.
     */
    PhotosQueue photosQueue = new PhotosQueue();
    Activity mActivity;
    boolean mIsFirstLoad = true;
    /**
     * Path being decoded right now, or null; volatile so addItemToGet on other threads sees each
     * change.
     */
    private volatile String mCurrentItemBeingProcessed = null;

    public ImageReaderNew(Activity activity)
    {
        super("ImageReader");
        mActivity = activity;
    }

    class PhotosQueue
    {
        // NEVER LOCK THE LIST AND THEN CALL UI FUNCTIONS
        private final ArrayList<PhotoToLoad> listOfPhotos = new ArrayList<>();

        /**
         * Removes every entry for the path; the index moves on only when nothing is removed, so
         * adjacent duplicates are not skipped.
         */
        public synchronized void clean(String path)
        {
            for (int i = 0; i < listOfPhotos.size(); )
            {
                if (listOfPhotos.get(i).fullPath.equals(path))
                    listOfPhotos.remove(i);
                else
                    ++i;
            }
        }
    }

    /**
     * Loops until the queue is empty, so one posted task may decode many items and later tasks
     * find nothing to do.
     */
    public void getBitmaps() throws GalleryAppException
    {
        // for each photo
        while (true)
        {
            PhotoToLoad photoToLoad = null;
            synchronized (photosQueue.listOfPhotos)
            {
                if(photosQueue.listOfPhotos.size() == 0)
                    break;

                // Takes the front entry, which is either the oldest or one added at the beginning,
                // and marks its path as in progress before it leaves the queue.
                photoToLoad = photosQueue.listOfPhotos.get(0);
                mCurrentItemBeingProcessed = photoToLoad.fullPath;

                photosQueue.listOfPhotos.remove(0);
            }

            Point bitmapRealSize = new Point();
            final String path = photoToLoad.fullPath;

            final Pair<Bitmap, Boolean> result;
            final Bitmap finalBitmap;
            try
            {
                // Decoding runs outside the lock so new requests can be queued meanwhile.
                result = CommonFunctions.getBitmapNew(mActivity, path, bitmapRealSize,
                        photoToLoad.isVideo == 1 ? true : false, photoToLoad.imageAdapterItem);
                finalBitmap = result.first;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Cleared before rethrowing so the same path can be requested again; items still
                // queued wait for the next posted task.
                mCurrentItemBeingProcessed = null;
                throw e;
            }

            mCurrentItemBeingProcessed = null;

            final String originalPath = photoToLoad.fullPath;
            final ImageAdapterItem finalItem = photoToLoad.imageAdapterItem;

            // Display on UI
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ((ViewImageActivity)mActivity).onImageLoaded(finalBitmap, originalPath,
                            bitmapRealSize, result.second, finalItem);
                }
            });
        }
    }

    public void init()
    {
        // getLooper waits for the started thread to prepare its looper, so this must follow start.
        mHandler = new Handler(getLooper());
    }

    public void removeItem(String fullPath)
    {
        synchronized (photosQueue.listOfPhotos)
        {
            photosQueue.clean(fullPath);
        }
    }

    public void addItemToGet(String imagePath, boolean addAtBeginning, int isVideo,
                             ImageAdapterItem imageAdapterItem)
    {
        if(imagePath == null)
            return;

        // if we are already acting on this item, do nothing!
        if(mCurrentItemBeingProcessed != null &&
                mCurrentItemBeingProcessed.equals(imagePath) == true)
        {
            return;
        }

        synchronized (photosQueue.listOfPhotos)
        {
            // Dropping queued copies first keeps at most one entry per path.
            photosQueue.clean(imagePath);
            PhotoToLoad p = new PhotoToLoad(imagePath, isVideo, imageAdapterItem);
            if (addAtBeginning)
                photosQueue.listOfPhotos.add(0, p);
            else
                photosQueue.listOfPhotos.add(p);
        }

        // One task is posted per request; extra tasks return at once when the queue is already
        // empty.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    getBitmaps();
                }
                catch(IllegalArgumentException e)
                {
                    // An IllegalArgumentException ends this task silently; items still queued wait
                    // for the next posted task.
                    return;
                }
                catch(GalleryAppException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private class PhotoToLoad
    {
        public String fullPath;
        public int isVideo;
        public ImageAdapterItem imageAdapterItem;

        public PhotoToLoad(String fullPath, int isVideo, ImageAdapterItem imageAdapterItem)
        {
            this.fullPath = fullPath;
            this.isVideo = isVideo;
            this.imageAdapterItem = imageAdapterItem;
        }
    }
}
