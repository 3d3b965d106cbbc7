/*
 * A Toolbar that paints fading shadow strips 4 dip tall just above its top edge and just below its
 * bottom edge.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.dordavio.quicksimplegallery.classes.CommonFunctions;

public class MyBottomToolbar extends Toolbar {

    Rect mShadowRect=new Rect();
    GradientDrawable mGradientDrawable=new GradientDrawable();

    public MyBottomToolbar(Context context) {
        super(context);
        init();
    }

    public MyBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyBottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init(){
        // Without this the ViewGroup would skip onDraw and no shadow would be painted.
        setWillNotDraw(false);
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paintMine = new Paint();
        final int sizeOfGradient= (int) CommonFunctions.getPixelsFromDip(4.0f);
        // The top strip spans from -size to 0, outside the view's own bounds.
        mShadowRect.set(0, -sizeOfGradient, this.getWidth(), 0);
        // The colors run top to bottom from transparent to 0x44 black, so the strip is darkest
        // against the toolbar's top edge.
        mGradientDrawable.setColors(new int[]{0x00000000,0x44000000});
        mGradientDrawable.setBounds(mShadowRect);
        mGradientDrawable.draw(canvas);
        mShadowRect.set(0,this.getHeight(), this.getWidth(), this.getHeight()+sizeOfGradient);
        // The colors are reversed for the lower strip, so it is again darkest at the toolbar's
        // edge and fades downward.
        mGradientDrawable.setColors(new int[]{0x44000000,0x00000000});
        mGradientDrawable.setBounds(mShadowRect);
        mGradientDrawable.draw(canvas);
    }
}
