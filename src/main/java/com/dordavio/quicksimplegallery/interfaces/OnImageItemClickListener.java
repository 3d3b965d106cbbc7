/*
 * Receives plain clicks and long presses on an image item.
 */
package com.dordavio.quicksimplegallery.interfaces;

import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;

public interface OnImageItemClickListener {
    void onImageItemClick(ImageAdapterItem item);
    void onImageItemLongPressClick(ImageAdapterItem item);
}
