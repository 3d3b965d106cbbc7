package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The app's gesture detector: taps, long presses, scrolls, flings and double taps, reported to a
 * listener that extends GestureDetector2.SimpleOnGestureListener.
 */
public class GestureDetector2 extends GestureDetector {

    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    public GestureDetector2(Context context, SimpleOnGestureListener listener) {
        super(context, listener);
    }

    /**
     * For views that create the detector on the UI thread before they have a context at hand.
     */
    public GestureDetector2(SimpleOnGestureListener listener) {
        super(listener);
    }
}
