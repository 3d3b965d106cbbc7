/*
 * Keeps decoded bitmaps for a list of gallery items, limited to the current item and its
 * neighbours. centerOnIndex clamps the index, asks the ImageReaderNew thread to decode any of the
 * three that are not cached, and recycles cached bitmaps outside that window. Decoded results come
 * back through onImageLoaded, which stores the bitmap by path, records the real size on the item
 * and may set a best-fit rotation. The size getters read the cached bitmap and swap width and
 * height for 90 and 270 degree rotations.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.dordavio.quicksimplegallery.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ImageManager
{
    /**
     * Background decoder, started and given its handler in the constructor and stopped by quit.
     */
    public ImageReaderNew mImageReader;
    /**
     * Must be set before releaseUnNeededBitmaps runs; items are matched to results by imagePath.
     */
    public ArrayList<ImageAdapterItem> mImageItems = null;
    /**
     * Bitmaps keyed by image path; lookups and decode requests lock on this map.
     */
    public HashMap<String, Bitmap> mCachedBitmaps = new HashMap<String, Bitmap>();

    /**
     * View size used by best-fit rotation; zero means unknown and turns best fit off.
     */
    public int mImageViewWidth = 0;
    public int mImageViewHeight = 0;

    /**
     * Index into mImageItems, or -1 when there is no list or it is empty.
     */
    int mCurrentImageIndex = -1;

    public ImageManager(Activity activity)
    {
        // start must come before init, because init builds a Handler on the thread's looper, which
        // exists only once the thread is running.
        mImageReader = new ImageReaderNew(activity);
        mImageReader.start();
        mImageReader.init();
    }

    // returns null if the index is out of range
    ImageAdapterItem getImageByIndex(int index)
    {
        if(index < 0)
            return null;

        if(mImageItems.size() == 0)
            return null;

        if(index >= mImageItems.size())
            return null;

        return mImageItems.get(index);
    }

    public void centerOnIndex(int index)
    {
        mCurrentImageIndex = index;

        if(mImageItems == null)
        {
            mCurrentImageIndex = -1;
            return;
        }

        // Clamps into range; an empty list makes size - 1 equal -1, which the check below catches.
        if(mCurrentImageIndex < 0)
            mCurrentImageIndex = 0;

        if(mCurrentImageIndex >= mImageItems.size())
            mCurrentImageIndex = mImageItems.size() - 1;

         // if still the index is invalid
        if(mCurrentImageIndex == -1)
            return;

        // Neighbours out of range come back null and getBitmapIfNeeded skips them.
        getBitmapIfNeeded(getImageByIndex(mCurrentImageIndex));
        getBitmapIfNeeded(getImageByIndex(mCurrentImageIndex - 1));
        getBitmapIfNeeded(getImageByIndex(mCurrentImageIndex + 1));

        // Keeps one item on each side: index 5 keeps items 4, 5 and 6 and recycles every other
        // cached bitmap.
        releaseUnNeededBitmaps(1);
    }

    public void getBitmapIfNeeded(ImageAdapterItem item)
    {
        if(item == null)
            return;

        // The cache check and the queue request run under the map lock; addItemToGet also drops
        // queued duplicates of the path.
        synchronized(mCachedBitmaps)
        {
            if(getCachedBitmap(item.imagePath) == null)
                mImageReader.addItemToGet(item.imagePath, false, item.isVideo, item);
        }
    }



    /**
     * Returns null when the bitmap is not cached yet.
     */
    public Bitmap getImageBitmap(ImageAdapterItem item)
    {
        return getCachedBitmap(item.imagePath);
    }

    public Bitmap getCachedBitmap(String path)
    {
        synchronized (mCachedBitmaps)
        {
            if (mCachedBitmaps.containsKey(path))
                return mCachedBitmaps.get(path);

            return null;
        }
    }

    public void onImageLoaded(final Bitmap finalBitmap, final String originalPath,
            final Point finalBitmapRealSize, final Boolean finalSwap, final ImageAdapterItem finalItem)
    {
        onImageLoadedInternal(finalBitmap, originalPath, finalBitmapRealSize, finalSwap, finalItem);
    }

    public void onImageLoadedInternal(final Bitmap finalBitmap, final String originalPath,
            final Point finalBitmapRealSize, final Boolean finalSwap, final ImageAdapterItem finalItem)
    {
        // A failed decode leaves the cache and the items unchanged.
        if (finalBitmap == null)
            return;

        ImageAdapterItem item = getItemByPath(originalPath);

        // prefer the item in the list, else the one the request was made with
        ImageAdapterItem targetItem = item != null ? item : finalItem;
        if(targetItem != null)
        {
            // Records the decoded image's real size and clears isMatrixSet for the new bitmap.
            targetItem.getBitmapRealSize().set(finalBitmapRealSize.x, finalBitmapRealSize.y);
            targetItem.isMatrixSet = false;
        }

        // Replace old bitmap if already in cache
        mCachedBitmaps.put(originalPath, finalBitmap);

        // Best fit uses only the item found by path, so when the path is not in the list nothing
        // is rotated.
        rotateImageForBestFit(item);
    }

    public void rotateImageForBestFit(ImageAdapterItem item)
    {
        if(!Globals.useBestFit)
            return;

        // this is a best fit setting, if the image and the screen orientation don't match
        // then rotate the image left.

        if(item == null)
            return;

        // width or height is messed up
        if(item.getBitmapRealSize().x <= 0 || item.getBitmapRealSize().y <= 0)
            return;

        // no info about screen size
        if(mImageViewWidth == 0 || mImageViewHeight == 0)
            return;


        // A square view counts as landscape, because the ratio must exceed 1.
        boolean orientationIsPortrait = (float)mImageViewHeight/mImageViewWidth > 1;

        int imageWidth = item.getBitmapRealSize().x;
        int imageHeight = item.getBitmapRealSize().y;
        // Sizes are swapped for images stored at 90 or 270 degrees, so the comparison uses the
        // upright shape.
        if(item.originalOrientation == Globals.ORIENTATION_ROTATE_270_CW || item.originalOrientation == Globals.ORIENTATION_ROTATE_90_CW)
        {
            int temp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = temp;
        }
        boolean imageIsPortrait = (float)imageHeight/imageWidth > 1;

        // best fit is true, check if the orientation of the image and the screen don't match
        // if they don't match rotate the image from original orientation to left.
        // videos are never rotated

        if(imageIsPortrait == orientationIsPortrait || item.isVideo != 0)
        {
            item.rotationInImageViewer = item.originalOrientation;
        }
        else
        {
            // Example: a 1080x1920 portrait view and a 4000x3000 image with no rotation do not
            // match, so the image is turned left. A match, or any video, keeps the original
            // orientation.
            item.rotationInImageViewer = CommonFunctions.getNewOrientation(
                    item.originalOrientation, Globals.RotateType.ROTATE_LEFT);
        }
    }


    ImageAdapterItem getItemByPath(String path)
    {
        if(mImageItems == null)
            return null;

        if(path == null)
            return null;

        synchronized (mImageItems)
        {
            for(ImageAdapterItem item: mImageItems)
            {
                // Returns the first match, so later items with the same path are never found.
                if(item.imagePath.equals(path))
                    return item;
            }
        }

        return null;
    }


    public void releaseUnNeededBitmaps(int sticksOutAmount)
    {
        HashSet<String> keepList = new HashSet<String>();

        // Indexes past either end of the list are skipped.
        for (int i=mCurrentImageIndex-sticksOutAmount; i<=mCurrentImageIndex+sticksOutAmount; i++)
        {
            if (i < 0 || i >= mImageItems.size())
                continue;
            keepList.add(mImageItems.get(i).imagePath);
        }

        Iterator<Map.Entry<String, Bitmap>> it =
                mCachedBitmaps.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Bitmap> thisEntry = it.next();
            if (!keepList.contains(thisEntry.getKey()))
            {
                // A recycled bitmap can no longer be drawn, so nothing may keep using a bitmap
                // from outside the window after this call.
                thisEntry.getValue().recycle();
                it.remove();
            }
        }
    }

    public ImageAdapterItem getCurrentItem()
    {
        if(mImageItems == null)
            return null;

        if(mCurrentImageIndex < 0)
            return null;

        if(mCurrentImageIndex >= mImageItems.size())
            return null;

        return mImageItems.get(mCurrentImageIndex);
    }

    public int getCurrentIndex()
    {
        return mCurrentImageIndex;
    }

    public int getBitmapDisplayWidth(ImageAdapterItem item)
    {
        return getBitmapDisplayWidth(item, item.getRotationInImageViewer());
    }

    /**
     * A null item gives 1 while an uncached bitmap gives 0. Example: a 4000x3000 bitmap at 90
     * degrees with matrix scale 0.5 gives 3000 * 0.5 = 1500.
     */
    public int getBitmapDisplayWidth(ImageAdapterItem item, int rotationInImageViewer)
    {
        if(item == null)
            return 1;

        int width = getBitmapWidth(item, rotationInImageViewer);
        return (int) (CommonFunctions.getScale(item.getMatrix()) * width);
    }

    public int getBitmapWidth(ImageAdapterItem item)
    {
        return getBitmapWidth(item, item.getRotationInImageViewer());
    }

    public int getBitmapWidth(ImageAdapterItem item, int rotationInImageViewer)
    {
        Bitmap bitmap = getCachedBitmap(item.imagePath);
        if(bitmap == null)
            return 0;

        // A rotation of 90 or 270 degrees puts the bitmap's height on the horizontal axis.
        if(rotationInImageViewer == Globals.ORIENTATION_ROTATE_90_CW)
        {
            return bitmap.getHeight();
        }
        else if(rotationInImageViewer == Globals.ORIENTATION_ROTATE_270_CW)
        {
            return bitmap.getHeight();
        }
        else
        {
            return bitmap.getWidth();
        }
    }

    public int getBitmapDisplayHeight(ImageAdapterItem item)
    {
        return getBitmapDisplayHeight(item, item.getRotationInImageViewer());
    }

    public int getBitmapDisplayHeight(ImageAdapterItem item, int rotationInImageViewer)
    {
        if(item == null)
            return 1;

        int height = getBitmapHeight(item, rotationInImageViewer);
        return (int) (CommonFunctions.getScale(item.getMatrix()) * height);
    }

    public int getBitmapHeight(ImageAdapterItem item)
    {
        return getBitmapHeight(item, item.getRotationInImageViewer());
    }

    public int getBitmapHeight(ImageAdapterItem item, int rotationInImageViewer)
    {
        Bitmap bitmap = getCachedBitmap(item.imagePath);
        if(bitmap == null)
            return 0;

        // A rotation of 90 or 270 degrees puts the bitmap's width on the vertical axis.
        if(rotationInImageViewer == Globals.ORIENTATION_ROTATE_90_CW)
        {
            return bitmap.getWidth();
        }
        else if(rotationInImageViewer == Globals.ORIENTATION_ROTATE_270_CW)
        {
            return bitmap.getWidth();
        }
        else
        {
            return bitmap.getHeight();
        }
    }

    /**
     * Replaces any bitmap already stored under that path.
     */
    public void addImage(String imagePath, Bitmap bitmap)
    {
        mCachedBitmaps.put(imagePath, bitmap);
    }

    public void quit()
    {
        // Quitting the looper drops any posted decode tasks that have not run.
        mImageReader.getLooper().quit();
        mImageReader = null;
    }
}
