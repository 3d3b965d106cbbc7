// Stand-in for PinLockView's IndicatorDots (com.andrognito.pinlockview): a row of dots, one per PIN digit,
// filled as digits are typed. Built in code; it uses no library resources.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    private static final int DOT_COLOR = 0xFF2196F3;
    private static final int DOT_SIZE_DP = 14;
    private static final int DOT_SPACING_DP = 8;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void setPinLength(int pinLength) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_SPACING_DP * density / 2);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        updateDots(0);
    }

    // The first filledCount dots are filled, the rest are outlines.
    void updateDots(int filledCount) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(Math.max(1, Math.round(2 * density)), DOT_COLOR);
            shape.setColor(i < filledCount ? DOT_COLOR : 0);
            getChildAt(i).setBackground(shape);
        }
    }
}
