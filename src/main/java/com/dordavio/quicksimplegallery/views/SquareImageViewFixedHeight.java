/*
 * An ImageView whose width is measured under the same spec as its height, so a layout that gives
 * it an exact height makes it a square of that height.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewFixedHeight extends ImageView {

    public SquareImageViewFixedHeight(Context context) {
        super(context);
    }

    public SquareImageViewFixedHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewFixedHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored, and the height spec is used for both dimensions.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
