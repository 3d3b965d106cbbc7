package com.dordavio.quicksimplegallery.exoVideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the player's gestures into VideoGestureListener calls. The first scroll of a swipe fixes
 * its kind: mostly sideways seeks, mostly up or down changes the brightness on the left half and
 * the volume on the right half of the screen.
 */
public class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_BRIGHTNESS = 1;    // the code onVerticalScroll takes for brightness
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_SEEK = 3;

    private final VideoGestureListener mListener;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private int mScrollType = SCROLL_NONE;

    public ViewGestureListener(Context context, VideoGestureListener listener) {
        mListener = listener;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new swipe decides its kind again
        mScrollType = SCROLL_NONE;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mListener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mListener.onDoubleTap(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null) {
            return false;
        }
        if (mScrollType == SCROLL_NONE) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                mScrollType = SCROLL_SEEK;
            } else if (e1.getX() < mScreenWidth / 2f) {
                mScrollType = SCROLL_BRIGHTNESS;
            } else {
                mScrollType = SCROLL_VOLUME;
            }
        }

        if (mScrollType == SCROLL_SEEK) {
            // distanceX is the last position minus the new one, so a move to the left is positive
            mListener.onHorizontalScroll(distanceX > 0, (int) -distanceX);
        } else {
            // Measured from where the swipe began; an upward swipe over the whole screen height is 1
            float percent = (e1.getY() - e2.getY()) / mScreenHeight;
            mListener.onVerticalScroll(percent, mScrollType);
        }
        return true;
    }
}
