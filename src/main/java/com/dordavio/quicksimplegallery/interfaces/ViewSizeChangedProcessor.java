/*
 * Single callback with four ints, run when a view's size changes.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface ViewSizeChangedProcessor {
    void onViewSizeChanged(int w, int h, int oldw, int oldh);
}
