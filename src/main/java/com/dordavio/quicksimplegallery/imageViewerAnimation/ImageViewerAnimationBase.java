/*
 * Base for viewer animations: three nine-element matrix buffers and an overridable no-op
 * stopAnimation.
 */
package com.dordavio.quicksimplegallery.imageViewerAnimation;

public class ImageViewerAnimationBase {

    float mStartMatrixValues[] = new float[9];
    float mEndMatrixValues[] = new float[9];
    float mTempMatrixValues[] = new float[9];

    public void stopAnimation() {
    }
}
