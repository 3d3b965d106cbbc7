package com.dordavio.quicksimplegallery.interfaces;

import android.graphics.Bitmap;

/**
 * Receives the chosen size (a fraction of the full size), format, JPEG quality and whether to keep EXIF.
 */
public interface SaveImageDialogProcessor {
    void onSaveImage(float scale, Bitmap.CompressFormat format, int quality, boolean keepExif);
}
