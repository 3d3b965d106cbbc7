/*
 * Single callback that receives four ints when a scroll changes.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface OnScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
