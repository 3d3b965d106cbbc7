package com.dordavio.quicksimplegallery.interfaces;

import android.graphics.Bitmap;

/**
 * Receives the chosen quality, format, output width and whether to keep EXIF.
 */
public interface SaveImageDialogProcessor {
    void onSaveImage(float quality, Bitmap.CompressFormat format, int bitmapWidth, boolean keepExif);
}
