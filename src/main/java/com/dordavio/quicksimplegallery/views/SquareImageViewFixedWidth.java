/*
 * An ImageView whose height is measured under the same spec as its width, so a layout that gives
 * it an exact width makes it a square of that width.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewFixedWidth extends ImageView {

    public SquareImageViewFixedWidth(Context context) {
        super(context);
    }

    public SquareImageViewFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewFixedWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, and the width spec is used for both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
