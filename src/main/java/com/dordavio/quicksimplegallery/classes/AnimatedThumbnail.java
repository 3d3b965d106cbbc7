/*
 * Holds the animated drawable for one view and one file path. get() returns the drawable once it
 * is ready. Until then it starts a single background load through AnimatedImageDrawableLoader and
 * returns null, then redraws the view when the load finishes so the next get() finds the drawable.
 * A request counter drops results that arrive after clear() or eviction. The loader's capped set
 * can call clearFromCache on this holder at any time.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

public class AnimatedThumbnail {
    private Drawable mDrawable = null;
    private String mPath = null;
    /**
     * Set once a load for mPath has finished, even with a null result, so a failed file is not
     * decoded again until clear.
     */
    private boolean mChecked = false;
    private boolean mLoading = false;
    /**
     * Raised by both clear methods. A pending load whose captured value no longer matches is
     * thrown away.
     */
    private int mRequestId = 0;
    private View mCallbackView = null;

    /**
     * Sends the drawable's redraw and frame-scheduling requests to the current view. After a clear
     * the view is null and these calls do nothing.
     */
    private final Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            if (mCallbackView != null)
                mCallbackView.postInvalidateOnAnimation();
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            if (mCallbackView != null)
                mCallbackView.postDelayed(what, Math.max(0, when - SystemClock.uptimeMillis()));
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            if (mCallbackView != null)
                mCallbackView.removeCallbacks(what);
        }
    };

    /**
     * A null view returns null and changes no state. A different path clears the old drawable and
     * any pending load first. A cached drawable is registered again as newest, reattached and
     * restarted on every call.
     */
    public Drawable get(@NonNull String path, View callbackView, int maxSize) {
        if (callbackView == null)
            return null;

        if (mPath != null && !mPath.equals(path))
            clear();

        mCallbackView = callbackView;
        mPath = path;

        if (!AnimatedImageDrawableLoader.canLoad(path))
            return null;

        if (mDrawable != null) {
            AnimatedImageDrawableLoader.registerLoadedThumbnail(this);
            mDrawable.setCallback(mDrawableCallback);
            AnimatedImageDrawableLoader.start(mDrawable);
            return mDrawable;
        }

        // Prevents duplicate decodes while one is pending, and stops retries after a load has
        // finished.
        if (mChecked || mLoading)
            return null;

        mLoading = true;
        int requestId = mRequestId;
        AnimatedImageDrawableLoader.load(path, maxSize, drawable -> {
            // Drop results of outdated requests
            if (requestId != mRequestId || !path.equals(mPath)) {
                // The result is released so a stale drawable does not keep its memory. mLoading is
                // not reset here, because the clear that made the request stale already reset it.
                AnimatedImageDrawableLoader.release(drawable);
                return;
            }

            mLoading = false;
            mChecked = true;

            if (drawable == null)
                return;

            mDrawable = drawable;
            AnimatedImageDrawableLoader.registerLoadedThumbnail(this);
            mDrawable.setCallback(mDrawableCallback);
            AnimatedImageDrawableLoader.start(mDrawable);

            // Triggers a redraw so the owner calls get() again and receives the drawable.
            if (mCallbackView != null)
                mCallbackView.postInvalidateOnAnimation();
        });

        return null;
    }

    public void clear() {
        mRequestId++;
        AnimatedImageDrawableLoader.unregisterLoadedThumbnail(this);
        AnimatedImageDrawableLoader.release(mDrawable);
        mDrawable = null;
        mPath = null;
        mChecked = false;
        mLoading = false;
        mCallbackView = null;
    }

    /**
     * Unlike clear, this keeps mPath and does not unregister, since the loader has already removed
     * this holder. The next get() for the same path loads the file again because mChecked is
     * reset.
     */
    void clearFromCache() {
        mRequestId++;
        AnimatedImageDrawableLoader.release(mDrawable);
        mDrawable = null;
        mChecked = false;
        mLoading = false;
        mCallbackView = null;
    }
}
