/*
 * Wraps one image adapter item for drawing, along with its order number and two public text
 * layouts that are filled in outside this class; getAdapterItem returns the wrapped image item.
 */
package com.dordavio.quicksimplegallery.drawing;

import android.graphics.Canvas;

import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;

public class ImageDrawItem extends DrawItem {
    public ImageAdapterItem mImageItem=null;

    /**
     * Taken from the constructor argument.
     */
    public int mOrderNumber = 0;

    public MyStaticLayout mStaticLayout=null;

    public MyStaticLayout mFilenameStaticLayout=null;

    public ImageDrawItem(ImageAdapterItem imageItem, int orderNumber) {
        mImageItem=imageItem;
        mOrderNumber = orderNumber;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public AdapterItem getAdapterItem() {
        return mImageItem;
    }
}
