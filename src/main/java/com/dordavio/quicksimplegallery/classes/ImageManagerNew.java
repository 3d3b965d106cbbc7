/*
 * Keeps a sliding window of five gallery items around the shown image and manages their bitmaps
 * and display matrices for the full-screen viewer. centerOnIndex picks the window. It asks two
 * background readers for bitmaps: medium resolution for the centred item and low resolution for
 * its direct neighbours. It then evicts cached bitmaps that fall outside the window. Loaded
 * bitmaps come back through onImageLoaded, are stored in a hi-res or low-res map keyed by image
 * path, and receive fit matrices; getImageBitmap prefers hi-res and rescales an item's matrices
 * when the width of the bitmap it returns changes. Work that needs the viewer's size waits until
 * the viewer has a width, and "previous" means the next higher list index while "next" means the
 * lower one.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.activity.ViewImageActivityNew;
import com.dordavio.quicksimplegallery.views.ImageViewerNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageManagerNew {
    /**
     * Gallery items in list order, assigned from outside; every lookup in this class returns null
     * while it is null.
     */
    public ArrayList<ImageAdapterItem> mImageItems = null;
    /**
     * Five-slot window filled by centerOnIndex and indexed by the INDEX_ constants;
     * releaseUnNeededBitmaps reads it to decide which bitmaps survive.
     */
    ImageAdapterItem[] mCachedImageItems = new ImageAdapterItem[5];

    /**
     * PREVIOUS slots hold higher list indexes (offsets +1 and +2) and NEXT slots hold lower ones
     * (offsets -1 and -2).
     */
    public static int INDEX_CENTER_IMAGE = 0;
    public static int INDEX_PREVIOUS_IMAGE = 1;
    public static int INDEX_PREVIOUS_PREVIOUS_IMAGE = 2;
    public static int INDEX_NEXT_IMAGE = 3;
    public static int INDEX_NEXT_NEXT_IMAGE = 4;

    /**
     * Centre item and its direct neighbours, copied from the window by centerOnIndex and set to
     * null at its start.
     */
    public ImageAdapterItem mCurrentImage;
    ImageAdapterItem mPreviousImage;
    ImageAdapterItem mNextImage;

    ViewImageActivityNew mActivity;

    /**
     * Bitmaps keyed by image path; results requested at medium resolution go to the hi-res map,
     * all others to the low-res map.
     */
    public HashMap<String, Bitmap> mCachedLowResBitmaps =
            new HashMap<String, Bitmap>();
    public HashMap<String, Bitmap> mCachedHiResBitmaps =
            new HashMap<String, Bitmap>();
    /**
     * Width of the bitmap last returned for each path by getImageBitmap, used to detect a swap to
     * a bitmap of another width.
     */
    public HashMap<String, Integer> mLastUsedBitmapWidth =
            new HashMap<String, Integer>();
    ImageViewerNew mImageViewer;
    public ImageReaderNew mLowResImageReader;
    public ImageReaderNew mHiResImageReader;
    /**
     * Runnables held back until the viewer has a width; they are added under a lock on this list.
     */
    public ArrayList<Runnable> mListOfRunnablesToRunOnSizeChanged =
            new ArrayList<Runnable>();

    /**
     * The activity must be a ViewImageActivityNew or the cast throws. Each reader is started
     * before init is called; the hi-res reader serves the centred item and the low-res reader
     * serves its neighbours.
     */
    public ImageManagerNew(Activity activity, ImageViewerNew imageViewer) {
        mImageViewer = imageViewer;
        mActivity = (ViewImageActivityNew) activity;
        mLowResImageReader = new ImageReaderNew(activity);
        mLowResImageReader.start();
        mLowResImageReader.init();
        mHiResImageReader = new ImageReaderNew(activity);
        mHiResImageReader.start();
        mHiResImageReader.init();
    }

    public void centerOnIndex(int index) {
        // Clearing the three references first means any early return leaves no current image.
        mCurrentImage = null;
        mNextImage = null;
        mPreviousImage = null;

        if (mImageItems == null)
            return;

        // An out-of-range index is accepted only in endless mode, where it wraps: with 5 items,
        // index -1 centres on item 4.
        if (index < 0 || index > mImageItems.size() - 1) {
            if (!Globals.isImageViewerEndless)
                return;
        }

        // The offsets are reversed relative to the slot names: PREVIOUS takes index+1 and NEXT
        // takes index-1.
        mCachedImageItems[INDEX_CENTER_IMAGE] = getCachedImageAdapterItemByOffset(0, index);
        mCachedImageItems[INDEX_PREVIOUS_IMAGE] = getCachedImageAdapterItemByOffset(1, index);
        mCachedImageItems[INDEX_NEXT_IMAGE] = getCachedImageAdapterItemByOffset(-1, index);

        mCachedImageItems[INDEX_PREVIOUS_PREVIOUS_IMAGE] = getCachedImageAdapterItemByOffset(2, index);
        mCachedImageItems[INDEX_NEXT_NEXT_IMAGE] = getCachedImageAdapterItemByOffset(-2, index);

        mCurrentImage = mCachedImageItems[INDEX_CENTER_IMAGE];
        mPreviousImage = mCachedImageItems[INDEX_PREVIOUS_IMAGE];
        mNextImage = mCachedImageItems[INDEX_NEXT_IMAGE];

        // An unset matrix lets onImageLoadedInternal fit the image when its bitmap arrives, if no
        // bitmap is cached yet.
        if (mCurrentImage != null)
            mCurrentImage.isMatrixSet = false;

        // Only the neighbours' rotation is reset; the centred item keeps whatever rotation it has.
        if (!Globals.keepRotationInImageViewer) {
            if (mPreviousImage != null)
                mPreviousImage.setRotationInImageViewer(mPreviousImage.originalOrientation);
            if (mNextImage != null)
                mNextImage.setRotationInImageViewer(mNextImage.originalOrientation);
        }

        if (mCurrentImage != null) {
            //if current image has bitmap, set its fit matrix
            if (getImageBitmap(mCurrentImage) != null) {
                // The runnables read mCurrentImage, mPreviousImage and mNextImage when they run,
                // so a deferred one acts on whichever items are current at that time.
                executeOrDelayRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Matrix m = mImageViewer.getImageFitMatrix(mCurrentImage);
                        mCurrentImage.matrix.set(m);
                        mCurrentImage.isMatrixSet = true;
                        Log.i("BI", "matrix top 3= " + CommonFunctions.getYTrans(mCurrentImage.matrix) + ", " + mCurrentImage);
                    }
                });
            }

            String t = CommonFunctions.getExtension(mCurrentImage.imagePath);
            // The extension is compared case-insensitively, so ".GIF" also plays.
            if (t != null && ("." + t.toLowerCase()).equals(".gif")) {
                executeOrDelayRunnable(new Runnable() {
                    public void run() {
                        int inSampleSize = 1;
                        // With an unknown size, inJustDecodeBounds makes decodeFile fill outWidth
                        // and outHeight without allocating pixels.
                        if (mCurrentImage.width <= 0 || mCurrentImage.height <= 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mCurrentImage.imagePath, options);

                            mCurrentImage.width = options.outWidth;
                            mCurrentImage.height = options.outHeight;
                        }
                        if (mCurrentImage.width > 0 && mCurrentImage.height > 0
                                && mImageViewer.mWidth > 0 && mImageViewer.mHeight > 0) {
                            float w = mCurrentImage.width * 1.0f / mImageViewer.mWidth;
                            float h = mCurrentImage.height * 1.0f / mImageViewer.mHeight;

                            // The sample size is the larger rounded-up ratio: a 1920x1080 GIF in
                            // an 800x600 viewer gives ceil(2.4)=3 and ceil(1.8)=2, so 3. It stays
                            // 1 when either size is unknown.
                            double d = Math.max(Math.ceil(w), Math.ceil(h));
                            inSampleSize = (int) d;
                        }
                        mImageViewer.playGif(mCurrentImage.imagePath, inSampleSize);
                    }
                });
            } else
                mImageViewer.killGifAnimationThread();
        }

        if (mCurrentImage != null) {
            // Medium resolution is requested only when it is not already cached, whereas both
            // neighbours are requested on every call.
            if (getCachedBitmap(mCurrentImage.imagePath, mCachedHiResBitmaps) == null) {
                mHiResImageReader.addItemToGet(mCurrentImage.imagePath, false,
                        CommonFunctions.ImageResolutionType.irtMediumResolution,
                        mCurrentImage.isVideo, mCurrentImage);
            }
        }

        if (mPreviousImage != null)
            mLowResImageReader.addItemToGet(mPreviousImage.imagePath, false,
                    CommonFunctions.ImageResolutionType.irtLowResolution,
                    mPreviousImage.isVideo, mPreviousImage);

        if (mNextImage != null)
            mLowResImageReader.addItemToGet(mNextImage.imagePath, false,
                    CommonFunctions.ImageResolutionType.irtLowResolution,
                    mNextImage.isVideo, mNextImage);

        // The outer two window slots get neither a request nor a fit matrix here; they only keep
        // already cached low-res bitmaps from eviction.
        executeOrDelayRunnable(new Runnable() {
            @Override
            public void run() {
                if (mPreviousImage != null) {
                    Matrix m = mImageViewer.getImageFitMatrix(mPreviousImage);
                    mPreviousImage.matrix.set(m);
                    mPreviousImage.isMatrixSet = true;
                }
                if (mNextImage != null) {
                    Matrix m = mImageViewer.getImageFitMatrix(mNextImage);
                    mNextImage.matrix.set(m);
                    mNextImage.isMatrixSet = true;
                }
            }
        });

        // Runs after the window is rebuilt, so eviction is judged against the new slots.
        releaseUnNeededBitmaps();
        mImageViewer.initializeTileManager(false);
    }

    /**
     * Called with a loaded bitmap; routing through executeOrDelayRunnable means the work runs only
     * once the viewer has a width.
     */
    public void onImageLoaded(final Bitmap bitmap, final String imagePath,
                              final Point bitmapRealSize, final Boolean IsVideo,
                              final CommonFunctions.ImageResolutionType resolution,
                              final ImageAdapterItem item) {
        executeOrDelayRunnable(()-> {
            onImageLoadedInternal(bitmap, imagePath, bitmapRealSize, IsVideo, resolution, item);
        });
    }

    public void onImageLoadedInternal(final Bitmap bitmap, final String imagePath,
                              final Point bitmapRealSize, final Boolean IsVideo,
                              final CommonFunctions.ImageResolutionType resolution,
                              ImageAdapterItem item) {

        // A null bitmap is dropped without being cached.
        if (bitmap == null)
            return;

        // The instance held in mImageItems is preferred over the reader's item, so the size and
        // matrices land on the list's object.
        ImageAdapterItem currentItem = getItemByPath(imagePath);
        if (currentItem != null)
            item = currentItem;

        if (item != null)
            item.bitmapRealSize.set(bitmapRealSize.x, bitmapRealSize.y);

        // Read before the put, so temp is the previously cached bitmap, or null if this is the
        // first for the path; this call may itself rescale matrices.
        Bitmap temp = getImageBitmap(item);
        if (resolution == CommonFunctions.ImageResolutionType.irtMediumResolution)
            mCachedHiResBitmaps.put(imagePath, bitmap);
        else
            mCachedLowResBitmaps.put(imagePath, bitmap);

        // Passing oldWidth 0 forces the fit branch of fixMatrices. When a bitmap replaces one
        // whose matrix is already set, nothing is fitted here, and the next getImageBitmap call
        // rescales through mLastUsedBitmapWidth.
        if (temp == null || (item != null && item.isMatrixSet == false)) {
            fixMatrices(item, 0, bitmap.getWidth());
        }
        mImageViewer.invalidate();
    }

    /**
     * With a set matrix and a nonzero old width, it hands both widths to CommonFunctions.fixMatrix
     * for matrix and savedMatrix, and to the viewer's animation matrices for the current item. An
     * example is a 400-px low-res bitmap replaced by a 1600-px one. Otherwise it replaces both
     * matrices with a fresh fit matrix. A null item does nothing.
     */
    public void fixMatrices(ImageAdapterItem item, int oldWidth, int newWidth) {
        if (item != null) {
            if (item.isMatrixSet && oldWidth != 0) {
                CommonFunctions.fixMatrix(oldWidth, newWidth, item.matrix);
                CommonFunctions.fixMatrix(oldWidth, newWidth, item.savedMatrix);
                if (item == mCurrentImage)
                    mImageViewer.fixAnimationMatrices(oldWidth, newWidth);
            } else {
                Matrix m = mImageViewer.getImageFitMatrix(item);
                item.matrix.set(m);
                item.savedMatrix.set(m);
                item.isMatrixSet = true;
            }
        }
    }

    public ImageAdapterItem getCurrentImage() {
        return mCurrentImage;
    }

    public ImageAdapterItem getPreviousImage() {
        return mPreviousImage;
    }

    public ImageAdapterItem getNextImage() {
        return mNextImage;
    }

    public boolean currentImageHasBitmap() {
        return getImageBitmap(mCurrentImage) != null;
    }

    public Bitmap getCurrentImageBitmap() {
        return getImageBitmap(mCurrentImage);
    }

    /**
     * Reads the bitmap without the matrix rescaling that getImageBitmap(item) may trigger.
     */
    public Bitmap getImageBitmapWithoutFixingMatrices(ImageAdapterItem item) {
        return getImageBitmap(item, false);
    }

    public Bitmap getImageBitmap(ImageAdapterItem item) {
        return getImageBitmap(item, true);
    }

    /**
     * Returns the hi-res bitmap if cached, else the low-res one, else null; a null item gives
     * null.
     */
    public Bitmap getImageBitmap(ImageAdapterItem item, boolean fixMatrices) {
        if (item == null)
            return null;

        Bitmap bitmap = getCachedBitmap(item.imagePath, mCachedHiResBitmaps);
        if (bitmap == null) {
            bitmap = getCachedBitmap(item.imagePath, mCachedLowResBitmaps);
        }

        if (fixMatrices) {
            // The first call for a path only records the width. A later call seeing 1600 after 400
            // rescales the item's matrices from 400 to 1600.
            if (mLastUsedBitmapWidth.containsKey(item.imagePath)) {
                if (bitmap != null) {
                    int bw = mLastUsedBitmapWidth.get(item.imagePath);
                    if (bitmap.getWidth() != bw) {
                        fixMatrices(item, bw, bitmap.getWidth());
                    }
                }
            }
        }
        // Recorded even when fixMatrices is false, so a later fixing call then sees no change in
        // width.
        if (bitmap != null)
            mLastUsedBitmapWidth.put(item.imagePath, bitmap.getWidth());

        return bitmap;
    }

    /**
     * Lookup runs under a lock on the given map; a missing path gives null.
     */
    public Bitmap getCachedBitmap(String imagePath, HashMap<String, Bitmap> hashMap) {
        synchronized (hashMap) {
            if (hashMap.containsKey(imagePath)) {
                return hashMap.get(imagePath);
            }
        }
        return null;
    }

    /**
     * Unrotated bitmap size, 0 when no bitmap is cached.
     */
    public int getBitmapWidthRaw(ImageAdapterItem item) {
        Bitmap bitmap = getImageBitmap(item);
        if (bitmap == null)
            return 0;
        return bitmap.getWidth();
    }

    public int getBitmapHeightRaw(ImageAdapterItem item) {
        Bitmap bitmap = getImageBitmap(item);
        if (bitmap == null)
            return 0;
        return bitmap.getHeight();
    }

    /**
     * The item must be non-null here, since its rotation is read directly.
     */
    public int getBitmapWidth(ImageAdapterItem item) {
        int rotation = item.getRotationInImageViewer();
        return getBitmapWidth(item, rotation);
    }

    /**
     * Rotation values 6 and 8 swap the bitmap's width and height; every other value keeps them,
     * and a missing bitmap gives 0.
     */
    public int getBitmapWidth(ImageAdapterItem item, int rotation) {
        Bitmap bitmap = getImageBitmap(item);
        if (bitmap == null)
            return 0;
        if ((rotation == 6)) {
            return bitmap.getHeight();
        } else if ((rotation == 8)) {
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }

    public int getBitmapHeight(ImageAdapterItem item) {
        int rotation = item.getRotationInImageViewer();
        return getBitmapHeight(item, rotation);
    }

    public int getBitmapHeight(ImageAdapterItem item, int rotation) {
        Bitmap bitmap = getImageBitmap(item);
        if (bitmap == null)
            return 0;
        if (rotation == 6) {
            return bitmap.getWidth();
        } else if (rotation == 8) {
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }

    public int getCurrentBitmapDisplayWidth() {
        return getBitmapDisplayWidth(getCurrentImage());
    }

    public int getCurrentBitmapDisplayHeight() {
        return getBitmapDisplayHeight(getCurrentImage());
    }

    /**
     * A null item uses rotation 0 and then hits the null case below.
     */
    public int getBitmapDisplayWidth(ImageAdapterItem item) {
        int rotation = item == null ? 0 : item.getRotationInImageViewer();
        return getBitmapDisplayWidth(item, rotation);
    }

    /**
     * A null item gives 1, not 0. The width is multiplied by the matrix scale and truncated: 1000
     * px at scale 0.37 gives 370.
     */
    public int getBitmapDisplayWidth(ImageAdapterItem item, int rotation) {
        if (item == null)
            return 1;
        int w = getBitmapWidth(item, rotation);
        float s = CommonFunctions.getScale(item.matrix);
        w = (int) (w * s);
        return w;
    }

    public int getBitmapDisplayHeight(ImageAdapterItem item) {
        int rotation = item == null ? 0 : item.getRotationInImageViewer();
        return getBitmapDisplayHeight(item, rotation);
    }

    public int getBitmapDisplayHeight(ImageAdapterItem item, int rotation) {
        if (item == null)
            return 1;
        int h = getBitmapHeight(item, rotation);
        float s = CommonFunctions.getScale(item.matrix);
        h = (int) (h * s);
        return h;
    }

    /**
     * Returns the item at currentIndex+offset. In endless mode it wraps past either end, but it
     * never wraps onto or past currentIndex; otherwise out-of-range results give null.
     */
    private ImageAdapterItem getCachedImageAdapterItemByOffset(int offset, int currentIndex) {
        if (mImageItems == null)
            return null;
        int newIndex = currentIndex + offset;
        if (newIndex >= 0 && newIndex <= mImageItems.size() - 1)
            return getImageAdapterItem(newIndex);

        if (newIndex < 0 && Globals.isImageViewerEndless) {
            if (mImageItems == null)
                return null;
            // Works out to size+newIndex: with 5 items, current 0 and offset -2 give 3. With 2
            // items the same call gives 0, which is not above current, so null.
            int newIndex2 = mImageItems.size() - 1 + newIndex + 1;
            if (currentIndex < newIndex2)
                return getImageAdapterItem(newIndex2);
        } else if (mImageItems != null && newIndex >= mImageItems.size() && Globals.isImageViewerEndless) {
            // With 5 items, current 4 and offset +2 give 1, which is below current and is
            // returned.
            int newIndex2 = newIndex - mImageItems.size();
            if (currentIndex > newIndex2)
                return getImageAdapterItem(newIndex2);
        }

        return null;
    }

    /**
     * Only the upper bound is checked; callers pass non-negative indexes.
     */
    private ImageAdapterItem getImageAdapterItem(int index) {
        if (index >= mImageItems.size())
            return null;

        return mImageItems.get(index);
    }

    /**
     * Returns -1 when there is no list or no current item; indexOf matches by equals.
     */
    public int getCurrentIndex() {
        if (mImageItems != null && mCurrentImage != null)
            return mImageItems.indexOf(mCurrentImage);
        return -1;
    }

    /**
     * Hi-res bitmaps survive only for the centre slot, low-res ones for any of the five slots.
     * Evicted bitmaps are recycled and removed through the iterator, so they must not be drawn
     * afterwards.
     */
    public void releaseUnNeededBitmaps() {
        Iterator<Map.Entry<String, Bitmap>> it = mCachedHiResBitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            String imagePath = entry.getKey();
            if (mCachedImageItems[INDEX_CENTER_IMAGE] != null && mCachedImageItems[INDEX_CENTER_IMAGE].imagePath.equals(imagePath)) {
                continue;
            }
            Bitmap bitmap = entry.getValue();
            bitmap.recycle();
            it.remove();
        }

        it = mCachedLowResBitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            String imagePath = entry.getKey();
            boolean shouldRelease = true;
            if ((mCachedImageItems[INDEX_CENTER_IMAGE] != null && mCachedImageItems[INDEX_CENTER_IMAGE].imagePath.equals(imagePath)) ||
                    (mCachedImageItems[INDEX_NEXT_IMAGE] != null && mCachedImageItems[INDEX_NEXT_IMAGE].imagePath.equals(imagePath)) ||
                    (mCachedImageItems[INDEX_PREVIOUS_IMAGE] != null && mCachedImageItems[INDEX_PREVIOUS_IMAGE].imagePath.equals(imagePath)) ||
                    (mCachedImageItems[INDEX_NEXT_NEXT_IMAGE] != null && mCachedImageItems[INDEX_NEXT_NEXT_IMAGE].imagePath.equals(imagePath)) ||
                    (mCachedImageItems[INDEX_PREVIOUS_PREVIOUS_IMAGE] != null && mCachedImageItems[INDEX_PREVIOUS_PREVIOUS_IMAGE].imagePath.equals(imagePath))) {
                shouldRelease = false;
            }
            if (shouldRelease) {
                Bitmap bitmap = entry.getValue();
                bitmap.recycle();
                it.remove();
            }

        }
    }

    /**
     * "Next" is the lower index. Below 0 it wraps to the last item in endless mode, or else clamps
     * to 0 and re-centres on the same item. The activity hears of the thumbnail before re-centring
     * and of the change after it.
     */
    public void switchToNextImage() {
        int currentIndex = getCurrentIndex();
        int newIndex = currentIndex - 1;
        if (newIndex < 0) {
            if (Globals.isImageViewerEndless)
                newIndex = mImageItems.size() - 1;
            else
                newIndex = 0;
        }

        mActivity.onThumbnailSelected(newIndex);
        centerOnIndex(newIndex);
        mActivity.onImageChanged(newIndex);
        mImageViewer.invalidate();
    }

    /**
     * Needs a current image. The target index is current-1, without the wrap or clamp that
     * switchToNextImage applies.
     */
    public void animateToNextImage() {
        mImageViewer.cancelMovingAnimation();
        Matrix newMatrix = mImageViewer.getImageMovedToNextMatrix(getCurrentImage());
        int currentIndex = getCurrentIndex();
        int newIndex = currentIndex - 1;
        mImageViewer.animateMovingAnimation(getCurrentImage().matrix, newMatrix, getCurrentImage(), newIndex, 0);
    }

    /**
     * "Previous" is the higher index. Past the end it wraps to 0 in endless mode, or else clamps
     * to the last index.
     */
    public void switchToPreviousImage() {
        int currentIndex = getCurrentIndex();
        int newIndex = currentIndex + 1;
        if (newIndex > mImageItems.size() - 1) {
            if (Globals.isImageViewerEndless)
                newIndex = 0;
            else
                newIndex = mImageItems.size() - 1;
        }
        mActivity.onThumbnailSelected(newIndex);
        centerOnIndex(newIndex);
        mActivity.onImageChanged(newIndex);
        mImageViewer.invalidate();
    }

    /**
     * Needs a current image. The target index is current+1, without the wrap or clamp that
     * switchToPreviousImage applies.
     */
    public void animateToPreviousImage() {
        mImageViewer.cancelMovingAnimation();
        Matrix newMatrix = mImageViewer.getImageMovedToPreviousMatrix(getCurrentImage());
        int currentIndex = getCurrentIndex();
        int newIndex = currentIndex + 1;
        mImageViewer.animateMovingAnimation(getCurrentImage().matrix, newMatrix, getCurrentImage(), newIndex, 0);
    }

    /**
     * A positive viewer width runs the runnable at once on the calling thread; otherwise it is
     * queued in mListOfRunnablesToRunOnSizeChanged.
     */
    public void executeOrDelayRunnable(Runnable runnable) {
        if (mImageViewer.mWidth > 0)
            runnable.run();
        else
            synchronized (mListOfRunnablesToRunOnSizeChanged) {
                mListOfRunnablesToRunOnSizeChanged.add(runnable);
            }
    }

    /**
     * Linear search under a lock on the list, returning the first item whose path equals the given
     * one; a null list or path gives null.
     */
    public ImageAdapterItem getItemByPath(String path) {
        if (mImageItems == null)
            return null;
        if (path == null)
            return null;

        synchronized (mImageItems) {
            for (ImageAdapterItem item : mImageItems) {
                if (item.imagePath.equals(path))
                    return item;
            }
        }
        return null;
    }
}
