/*
 * A blank View that exists to have a chosen height, giving a scrolling parent content of that
 * size, and that reports its size changes to its context when the context implements
 * ViewSizeChangedProcessor.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.view.View;

import com.dordavio.quicksimplegallery.interfaces.ViewSizeChangedProcessor;

public class MyViewForGrid extends View {

    /**
     * Set by the constructor or by setHeight. onMeasure reads it, so a change takes effect only at
     * the next measure.
     */
    public int mNeededHeight=0;
    public int mScrollToPosition=0;

    public MyViewForGrid(Context context,int neededHeight) {
        super(context);
        mNeededHeight=neededHeight;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the needed height, not the one from the measure spec.
        setMeasuredDimension(widthMeasureSpec,mNeededHeight);
    }

    /**
     * Does not request a layout; callers such as setSize call requestLayout afterwards.
     */
    public void setHeight(int neededHeight){
        mNeededHeight=neededHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Context context = getContext();
        // The size is forwarded only when the hosting context implements ViewSizeChangedProcessor.
        if (context instanceof ViewSizeChangedProcessor) {
            final ViewSizeChangedProcessor viewSizeChangedProcessor = (ViewSizeChangedProcessor) context;
            viewSizeChangedProcessor.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

}
