/*
 * Callbacks carrying tap, double-tap and scroll gestures; MyExoPlayerView implements them and
 * forwards some calls onward.
 */
package com.dordavio.quicksimplegallery.exoVideoPlayer;

import android.view.MotionEvent;

public interface VideoGestureListener {
    void onSingleTap();
    void onDoubleTap(MotionEvent e);
    void onHorizontalScroll(boolean left, int distance);     //快进，快退
    void onVerticalScroll(float percent, int code);          //code: 1,调节亮度；其他，调节声音
}
