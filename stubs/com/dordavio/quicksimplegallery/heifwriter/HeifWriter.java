// Stand-in for androidx.heifwriter's HeifWriter (not served), kept under the app's package as the code
// imports it. HEIF encoding needs a hardware codec this host lacks, so the bitmap given first (the
// file's primary image, the one BitmapFactory reads back from a HEIF file) is written to the output
// path as JPEG at the builder's quality, a format BitmapFactory reads back; later bitmaps are counted
// but not stored.
package com.dordavio.quicksimplegallery.heifwriter;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private final OutputStream mOutput;
    private final int mQuality;
    private boolean mStarted;
    private int mImageCount;

    private HeifWriter(String path, int quality) throws IOException {
        mOutput = new FileOutputStream(path);
        mQuality = quality;
    }

    public static final class Builder {
        private final String mPath;
        private final int mInputMode;
        private int mQuality = 100;

        public Builder(String path, int width, int height, int inputMode) {
            mPath = path;
            mInputMode = inputMode;
        }

        public Builder setQuality(int quality) {
            mQuality = quality;
            return this;
        }

        public HeifWriter build() throws IOException {
            if (mInputMode != INPUT_MODE_BITMAP)
                throw new IllegalArgumentException("Only bitmap input is available here");
            return new HeifWriter(mPath, mQuality);
        }
    }

    public void start() {
        if (mStarted)
            throw new IllegalStateException("Already started");
        mStarted = true;
    }

    public void addBitmap(Bitmap bitmap) {
        if (!mStarted)
            throw new IllegalStateException("Not started");
        if (mImageCount++ == 0)
            bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, mOutput);
    }

    // The writing is done by addBitmap; stop only finishes the file.
    public void stop(long timeoutMs) throws Exception {
        if (!mStarted)
            throw new IllegalStateException("Not started");
        mOutput.flush();
    }

    @Override
    public void close() throws IOException {
        mOutput.close();
    }
}
