/*
 * Static wrappers that forward their arguments unchanged to platform constructors or a layout
 * field, plus an empty method with no effect.
 */
package com.dordavio.quicksimplegallery.classes;

import android.media.ExifInterface;
import android.media.MediaMuxer;
import android.view.WindowManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtilsApiHelper {

    /**
     * ExifInterface(InputStream) needs API 24, MediaMuxer(FileDescriptor, int) API 26, and the
     * cutout field API 28.
     */
    public static ExifInterface createExifInterface(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }

    public static MediaMuxer createMediaMuxer(FileDescriptor fd, int format) throws IOException {
        return new MediaMuxer(fd, format);
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams,
                                             int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static void noOp() {
    }
}
