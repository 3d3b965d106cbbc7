package com.dordavio.quicksimplegallery.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.BoxAnimator;
import com.dordavio.quicksimplegallery.interfaces.BoxAnimationInterface;

/**
 * One laid-out cell of a list (image, folder, group header or top image), in content
 * coordinates. While folders are reordered by dragging, the cells move from their start to their
 * end rectangles through the box animator.
 */
public class DrawItem implements BoxAnimationInterface {
    public Rect bounds = new Rect();
    public Rect imageBounds = new Rect();
    public Rect fixedBoundsWhenReordering = new Rect();
    public Rect dragHandleRect = new Rect();
    public Rect beforeDragBounds = new Rect();
    public Rect beforeDragImageBounds = new Rect();
    public Rect startAnimationRect = new Rect();
    public Rect startAnimationImageRect = new Rect();
    public Rect endAnimationRect = new Rect();
    public Rect endAnimationImageRect = new Rect();
    public boolean mAnimateRect = false;
    public boolean isDragged = false;

    private boolean mIsAnimating = false;
    private long mAnimationStart = 0;
    private int mAnimationLength = 0;

    /**
     * Items that draw themselves override one of the draw methods; images and folders are drawn
     * by their painters.
     */
    public void draw(Canvas canvas) {
        draw(canvas, null, 0);
    }

    public void draw(Canvas canvas, Paint paint, int bottomAreaOffset) {
        // nothing of its own to draw
    }

    /**
     * The image or folder shown by this item, or null for a header or the top image.
     */
    public AdapterItem getAdapterItem() {
        return null;
    }

    @Override
    public boolean isAnimating() {
        return mIsAnimating;
    }

    @Override
    public void setIsAnimating(boolean value) {
        mIsAnimating = value;
    }

    /**
     * Moves bounds and imageBounds between the start and end rectangles for the given time.
     * Returns true while the animation needs more frames.
     */
    @Override
    public boolean calculateAnimationBox(BoxAnimator animator, long currentTime) {
        if (!mAnimateRect)
            return false;

        float progress = mAnimationLength > 0 ? (float) (currentTime - mAnimationStart) / mAnimationLength : 1f;
        progress = Math.max(0f, Math.min(1f, progress));
        float position = animator.mInterpolator != null ? animator.mInterpolator.getInterpolation(progress) : progress;

        interpolate(bounds, startAnimationRect, endAnimationRect, position);
        interpolate(imageBounds, startAnimationImageRect, endAnimationImageRect, position);
        return progress < 1f;
    }

    @Override
    public void setAnimationStart(long animationStart) {
        mAnimationStart = animationStart;
    }

    @Override
    public void setAnimationLength(int animationLength) {
        mAnimationLength = animationLength;
    }

    /**
     * Puts the item at its end rectangles. A second call changes nothing.
     */
    @Override
    public void finishAnimation() {
        if (mAnimateRect) {
            bounds.set(endAnimationRect);
            imageBounds.set(endAnimationImageRect);
            mAnimateRect = false;
        }
        mIsAnimating = false;
    }

    private static void interpolate(Rect result, Rect start, Rect end, float position) {
        result.set(start.left + Math.round((end.left - start.left) * position),
                start.top + Math.round((end.top - start.top) * position),
                start.right + Math.round((end.right - start.right) * position),
                start.bottom + Math.round((end.bottom - start.bottom) * position));
    }
}
