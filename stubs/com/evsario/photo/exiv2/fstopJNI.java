// Stand-in for the exiv2 JNI wrapper com.evsario.photo.exiv2.fstopJNI, whose native library exiv2-jni is
// not served. The build makes a small exiv2-jni library (stubs/native/exiv2-jni.c) whose rotateImage calls
// back into writeRotatedCopy: a copy of the source with the given EXIF orientation, written with
// android.media.ExifInterface (JPEG, PNG and WebP). 0 means success, as in exiv2.
package com.evsario.photo.exiv2;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class fstopJNI {
    public static native int rotateImage(String source, String destination, int orientation);

    // Called by the native rotateImage.
    static int writeRotatedCopy(String source, String destination, int orientation) {
        try {
            Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
            ExifInterface exif = new ExifInterface(destination);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
