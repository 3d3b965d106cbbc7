/*
 * Holds the data for one image or video in the gallery, such as paths, dimensions, dates, size and
 * recycle-bin details. Fields marked transient hold viewer state (matrices, rotation, the animated
 * thumbnail, cached flags) and are skipped by Java serialization. The Point, Matrix and
 * AnimatedThumbnail objects are created lazily by their getters; the size and matrix getters are
 * synchronized. After a rescan, copyDataFromAfterRescan moves viewer state from the old item onto
 * the new one.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.dordavio.quicksimplegallery.Globals;

public class ImageAdapterItem extends AdapterItem
{
    private transient Point bitmapRealSize;
    public long dateTaken;
    public int originalOrientation;
    public int fixedOrientation;
    public String folderPath;
    public String imagePath;
    public String imageName;
    public Uri uri=null;
    public int width=0;
    public int height=0;
    public long lastModificationDate;
    private transient Matrix matrix;
    private transient Matrix savedMatrix;

    public long deleteDate=-1;
    public String recycleBinUuid=null;
    public String recycleBinPath=null;
    public String originalPath=null;
    public Boolean isFilteredOut=null;

    public int extensionId=0;
    public int isVideo;
    public int mCurrentSampleSize=1;
    public transient MetadataInformation metadataInformation;
    public transient boolean isMatrixSet=false;
    public transient Integer rotationInImageViewer=null;
    private transient AnimatedThumbnail mAnimatedThumbnail;
    public long size=0;
    public long duration=0;
    public String documentId=null;
    public boolean isFromCustomUri=false;
    public Globals.StorageLocationType storageLocationType=Globals.StorageLocationType.UNKNOWN;
    public transient int sizeGroupIndex=-1;
    public transient boolean infoPanelDataLoaded=false;
    public transient boolean mIsFilledByDefault=false;

    /**
     * Null means the extension check has not run yet.
     */
    private transient Boolean mIsWebp=null;

    /**
     * Computed once from imageName and then cached, so a later change to imageName does not change
     * the result; the match ignores case, so "a.WEBP" gives true.
     */
    public boolean isWebp()
    {
        if(mIsWebp==null)
        {
            String extension=CommonFunctions.getExtension(imageName);
            mIsWebp=extension!=null && extension.equalsIgnoreCase("webp");
        }
        return mIsWebp;
    }

    /**
     * Returns null without creating anything when the loader cannot handle the path; otherwise one
     * AnimatedThumbnail is created and reused on later calls.
     */
    public Drawable getAnimatedThumbnail(View v, int size)
    {
        if(!AnimatedImageDrawableLoader.canLoad(imagePath))
            return null;

        if(mAnimatedThumbnail==null)
            mAnimatedThumbnail=new AnimatedThumbnail();

        return mAnimatedThumbnail.get(imagePath, v, size);
    }

    /**
     * Synchronized so that threads calling at the same time all get the same Point instead of each
     * creating its own.
     */
    public synchronized Point getBitmapRealSize()
    {
        if(bitmapRealSize==null)
            bitmapRealSize=new Point();
        return bitmapRealSize;
    }

    public synchronized Matrix getMatrix()
    {
        if(matrix==null)
            matrix=new Matrix();
        return matrix;
    }

    public synchronized Matrix getSavedMatrix()
    {
        if(savedMatrix==null)
            savedMatrix=new Matrix();
        return savedMatrix;
    }

    /**
     * Clears the thumbnail and drops it, so the next getAnimatedThumbnail call builds a new one.
     */
    public void clearAnimatedThumbnail()
    {
        if(mAnimatedThumbnail==null)
            return;
        mAnimatedThumbnail.clear();
        mAnimatedThumbnail=null;
    }

    /**
     * Falls back to originalOrientation until a viewer rotation is set;
     * getRawRotationInImageViewer returns the null so callers can tell the two cases apart.
     */
    public int getRotationInImageViewer()
    {
        return rotationInImageViewer==null ? originalOrientation : rotationInImageViewer;
    }

    public Integer getRawRotationInImageViewer()
    {
        return rotationInImageViewer;
    }

    public void setRotationInImageViewer(int rotation)
    {
        rotationInImageViewer=rotation;
    }

    /**
     * Viewer state is taken from the old item, and the Point and Matrix objects are shared, not
     * copied.
     */
    public void copyDataFromAfterRescan(ImageAdapterItem item)
    {
        originalOrientation=item.originalOrientation;
        fixedOrientation=item.fixedOrientation;
        bitmapRealSize=item.bitmapRealSize;
        matrix =item.matrix;
        savedMatrix=item.savedMatrix;
        isMatrixSet=item.isMatrixSet;
        rotationInImageViewer=item.rotationInImageViewer;
        mIsFilledByDefault=item.mIsFilledByDefault;
        isSelected=item.isSelected;

        // Dimensions and size are taken from the old item only when the rescan left them at 0, so
        // a new non-zero value wins; for example, width 0 with item.width 1920 gives 1920.
        if(width==0)
            width=item.width;
        if(height==0)
            height=item.height;
        if(size==0)
            size=item.size;
    }
}
