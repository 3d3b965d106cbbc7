/*
 * Moves a viewer image along one axis after a fling, then springs it back into bounds. A
 * FlingAnimation slides the image until an edge leaves its allowed range, and its end listener
 * starts a SpringAnimation toward a corrected position. Each frame resets the item's matrix to the
 * snapshot taken at construction and post-translates it. The other axis's current offset comes
 * from a linked partner set by setOrthogonalAnimator. End listeners add the finished offset to the
 * item's saved matrix, and stopAnimation cancels whichever animation is stored in mAnimation.
 */
package com.dordavio.quicksimplegallery.imageViewerAnimation;

import android.graphics.Matrix;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.views.MyImageView;

public class ImageViewFlingAndSpringAnimator extends ImageViewerAnimationBase {
    /**
     * Allowed range for the image edge on the animated axis. fling computes it and spring reuses
     * it, so spring relies on an earlier fling having set it.
     */
    int mBorderOne;
    int mBorderTwo;

    boolean mIsHorizontal;
    /**
     * Partner for the other axis. Its summed offset becomes this axis's orthogonal translation on
     * every frame.
     */
    ImageViewFlingAndSpringAnimator mOrthogonalAnimator;

    MyImageView mImageView;
    int mScreenWidth;
    int mScreenHeight;

    ImageAdapterItem mImageItem;
    /**
     * Snapshot of the item matrix taken at construction. Every frame starts from it, so
     * translations replace each other instead of piling up.
     */
    Matrix mSavedMatrix = new Matrix();
    DynamicAnimation mAnimation = null;
    float mAnimationValue;
    float mLastFlingAnimatedValue = 0;
    /**
     * The fling and spring offsets are kept apart so that getLastAnimatedValue can report their
     * sum to the partner animator.
     */
    float mLastSpringAnimatedValue = 0;

    public ImageViewFlingAndSpringAnimator(MyImageView imageView, int screenWidth, int screenHeight,
                                           boolean horizontal, ImageAdapterItem imageItem) {
        mImageView = imageView;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mIsHorizontal = horizontal;
        mImageItem = imageItem;
        mSavedMatrix.set(mImageItem.getMatrix());
    }

    public void setOrthogonalAnimator(ImageViewFlingAndSpringAnimator orthogonalSpringAnimator) {
        mOrthogonalAnimator = orthogonalSpringAnimator;
    }

    /**
     * Total displacement on this axis, read by the orthogonal animator while it builds its own
     * translation.
     */
    public float getLastAnimatedValue(){
        return (mLastFlingAnimatedValue + mLastSpringAnimatedValue);
    }

    public void animateWithFlingAndSpring(float velocity) {
        fling(velocity);
    }

    public void fling(float velocity) {
        float scale = CommonFunctions.getScale(mImageItem.getMatrix());

        // Without a loaded bitmap the method returns early: no fling runs, and therefore no spring
        // follows.
        if(mImageView.mImageManager.getImageBitmap(mImageItem) == null) return;

        final float drawingWidth = scale * mImageView.mImageManager.getBitmapWidth(mImageItem);
        final float drawingHeight = scale * mImageView.mImageManager.getBitmapHeight(mImageItem);

        if (mIsHorizontal) {
            // Example: with a screen 1080 wide, an image drawn 600 wide gets borders 240 and 840,
            // so it sits centred. An image drawn 2000 wide gets borders 0 and 1080.
            if (drawingWidth > mScreenWidth) {
                mBorderOne = 0;
                mBorderTwo = mScreenWidth;
            } else {
                mBorderOne = (int) (mScreenWidth / 2 - drawingWidth / 2);
                mBorderTwo = (int) (mScreenWidth / 2 + drawingWidth / 2);
            }
        } else {
            if (drawingHeight > mScreenHeight) {
                mBorderOne = 0;
                mBorderTwo = mScreenHeight;
            } else {
                mBorderOne = (int) (mScreenHeight / 2 - drawingHeight / 2);
                mBorderTwo = (int) (mScreenHeight / 2 + drawingHeight / 2);
            }
        }
        int compareSizes = (int) (mIsHorizontal ? drawingWidth : drawingHeight);
        final FloatValueHolder positionHolder = new FloatValueHolder();

        final FlingAnimation flingAnimation = new FlingAnimation(positionHolder);
        // Friction 1.5 sets how quickly the fling slows from the gesture velocity.
        flingAnimation.setStartVelocity(velocity).setFriction(1.5f);

        flingAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                mAnimationValue = value;
                float orthogonalValue = 0.0f;
                if (mIsHorizontal) {
                    mLastFlingAnimatedValue = value;
                    if (mOrthogonalAnimator != null) {
                        orthogonalValue = mOrthogonalAnimator.getLastAnimatedValue();
                    }
                    // The on-screen offset is the fling value plus the last spring value.
                    value = mLastFlingAnimatedValue + mLastSpringAnimatedValue;
                } else {
                    mLastFlingAnimatedValue = value;
                    if (mOrthogonalAnimator != null) {
                        orthogonalValue = mOrthogonalAnimator.getLastAnimatedValue();
                    }
                    value = mLastFlingAnimatedValue + mLastSpringAnimatedValue;
                }
                // The matrix is reset to the snapshot before each translate, so the result depends
                // only on the current offsets.
                mImageItem.getMatrix().set(mSavedMatrix);
                if (mIsHorizontal) {
                    mImageItem.getMatrix().postTranslate(value, orthogonalValue);
                } else {
                    mImageItem.getMatrix().postTranslate(orthogonalValue, value);
                }

                // The edge positions are corrected for the item's viewer rotation, so the border
                // checks use where the image actually appears.
                float position = CommonFunctions.getXTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), mImageItem.getMatrix(), drawingWidth);
                float positionY = CommonFunctions.getYTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), mImageItem.getMatrix(), drawingHeight);

                position = mIsHorizontal ? position : positionY;

                // The fling is cancelled once the leading edge moves past border one or the
                // trailing edge falls short of border two. Cancelling triggers the end listener,
                // which hands over to the spring.
                if (position > mBorderOne) flingAnimation.cancel();
                if (position + compareSizes < mBorderTwo) flingAnimation.cancel();

                mImageView.invalidate();
            }
        });

        flingAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                mAnimation = null;
                if(mIsHorizontal) {
                    // The fling's final offset is folded into the item's saved matrix. The spring
                    // then continues with the velocity left at the moment the fling ended.
                    mImageItem.getSavedMatrix().postTranslate(mAnimationValue, 0.0f);
                } else{
                    mImageItem.getSavedMatrix().postTranslate( 0.0f, mAnimationValue);
                }
                mAnimationValue = 0;

                spring(velocity);
            }
        });

        mAnimation = flingAnimation;
        flingAnimation.start();
    }


    /**
     * The spring starts at offset 0 with the given velocity and heads toward a target computed
     * from where the image edge now sits.
     */
    public void spring(float velocity) {
        final FloatValueHolder positionHolder = new FloatValueHolder();
        final SpringAnimation springAnimation = new SpringAnimation(positionHolder);
        final SpringForce springForce = new SpringForce();
        // No bounce and low stiffness give a slow settle with no overshoot.
        springForce.setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY).setStiffness(SpringForce.STIFFNESS_LOW);
        springAnimation.setSpring(springForce);
        springAnimation.setStartValue(0);
        springAnimation.setStartVelocity(velocity);

        springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                mAnimationValue = value;
                float orthogonalValue = 0.0f;
                if (mIsHorizontal) {
                    mLastSpringAnimatedValue = value;
                    if (mOrthogonalAnimator != null) {
                        orthogonalValue = mOrthogonalAnimator.getLastAnimatedValue();
                    }
                    value = mLastSpringAnimatedValue + mLastFlingAnimatedValue;
                } else {
                    mLastSpringAnimatedValue = value;
                    if (mOrthogonalAnimator != null) {
                        orthogonalValue = mOrthogonalAnimator.getLastAnimatedValue();
                    }
                    value = mLastSpringAnimatedValue + mLastFlingAnimatedValue;
                }
                mImageItem.getMatrix().set(mSavedMatrix);
                if (mIsHorizontal) {
                    mImageItem.getMatrix().postTranslate(value, orthogonalValue);
                } else {
                    mImageItem.getMatrix().postTranslate(orthogonalValue, value);
                }
                mImageView.invalidate();
            }
        });

        springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if(mIsHorizontal) {
                    mImageItem.getSavedMatrix().postTranslate(mAnimationValue, 0.0f);
                } else{
                    mImageItem.getSavedMatrix().postTranslate( 0.0f,mAnimationValue);
                }
                mAnimationValue = 0;
                mAnimation = null;
                // Clearing the view's animation type marks the image as no longer animating.
                mImageView.mAnimationType = Globals.AnimationType.NONE;
            }
        });

        float scale = CommonFunctions.getScale(mImageItem.getMatrix());
        int bitmapWidth = (int) (scale * mImageView.mImageManager.getBitmapWidth(mImageItem));
        int bitmapHeight = (int) (scale * mImageView.mImageManager.getBitmapHeight(mImageItem));
        float edgeX = CommonFunctions.getXTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), mImageItem.getMatrix(), bitmapWidth);
        float edgeY = CommonFunctions.getYTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), mImageItem.getMatrix(), bitmapHeight);
        // Example: for an image 2000 wide on a 1080 screen with edgeX 100, the target is -100,
        // bringing the left edge to 0. With edgeX -1200, the right edge is at 800, so the target
        // is 280, bringing it to 1080. A smaller image is moved by mBorderOne - edge, which
        // centres it.
        float finalTranslate = 0;
        if (mIsHorizontal) {
            if (bitmapWidth > mScreenWidth) {
                if (edgeX > mBorderOne) {
                    finalTranslate = -edgeX;
                }
                if (edgeX + bitmapWidth < mBorderTwo) {
                    finalTranslate = -(edgeX + (bitmapWidth - mBorderTwo));
                }
            } else {
                finalTranslate = mBorderOne - edgeX;
            }
        }
        else {
            if (bitmapHeight > mScreenHeight) {
                if (edgeY > mBorderOne) {
                    finalTranslate = (-edgeY);
                }
                if (edgeY + bitmapHeight < mBorderTwo) {
                    finalTranslate = -(edgeY + (bitmapHeight - mBorderTwo));
                }
            } else {
                finalTranslate = mBorderOne - edgeY;
            }
        }

        // With a zero target the spring never starts, so its end listener, which resets the
        // animation type, does not run.
        if(finalTranslate != 0) {
            springAnimation.animateToFinalPosition(finalTranslate);
            mAnimation = springAnimation;
        }
    }

    @Override
    public void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
    }

    /**
     * Adjusts the construction-time snapshot for a width change, so later frames build from the
     * adjusted matrix.
     */
    public void fixMatrix(int oldWidth, int newWidth) {
        CommonFunctions.fixMatrix(oldWidth, newWidth, mSavedMatrix);
    }
}
