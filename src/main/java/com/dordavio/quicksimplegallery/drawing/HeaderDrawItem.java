/*
 * Draws a group header title. The constructor measures the text with the caller's paint and adds
 * equal padding above and below to get the total height, and draw places the text inside the
 * inherited bounds in the theme's header color.
 */
package com.dordavio.quicksimplegallery.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

public class HeaderDrawItem  extends DrawItem {
    public String mTitle = null;
    public int mTextHeight=0;
    public int mTotalHeight=0;
    public int mSpacing=0;
    public int mTextColor = Color.WHITE;

    public HeaderDrawItem(String title, Paint paint, Context context) {
        Rect textBounds = new Rect();

        mTitle = title;

        // The title must not be null, because its length is read here.
        paint.getTextBounds(title, 0, title.length(), textBounds);
        mTextHeight = textBounds.height();
        mSpacing = (int) CommonFunctions.getPixelsFromDip(10);



        // For example, 20 px of text with 10 dip of spacing at a density of 2 gives 20 + 2*20 = 60
        // px.
        mTotalHeight = mTextHeight + 2*mSpacing;
        mTextColor = Globals.mThemeItems.getGroupHeaderTextColor(context);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int bottomAreaOffset) {
        paint.setColor(Color.RED);

        paint.setColor(mTextColor);
        // The baseline sits one spacing above the bottom edge and one spacing in from the left,
        // which matches the padding counted into mTotalHeight.
        canvas.drawText(mTitle,bounds.left+mSpacing,bounds.bottom-mSpacing,paint);

    }

}
