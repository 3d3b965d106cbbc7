/*
 * Wraps a folder adapter item for drawing and carries public, mutable text measurements, a title,
 * an item-count text and two text layouts, none of which this class computes; getAdapterItem
 * returns the wrapped folder item.
 */
package com.dordavio.quicksimplegallery.drawing;

import android.graphics.Canvas;

import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;

public class FolderDrawItem extends DrawItem {
    public FolderAdapterItem mFolderItem=null;
    public boolean tempValuesCalculated = false;
    public String tempFixedTitle = null;
    public String tempNumItems = "0";
    public int smallTextHeight, bigTextHeight, bigTextWidth;
    public int smallTextWidth, totalWidth;
    /**
     * Seven dip converted to pixels and truncated to int, so at a density of 2 this is 14 px.
     */
    public int textSpacing = (int) CommonFunctions.getPixelsFromDip(7); //space

    public MyStaticLayout mStaticLayout=null;
    public MyStaticLayout mMultilineStaticLayout=null;

    public FolderDrawItem(FolderAdapterItem folderItem) {
        mFolderItem=folderItem;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public AdapterItem getAdapterItem() {
        return mFolderItem;
    }
}
