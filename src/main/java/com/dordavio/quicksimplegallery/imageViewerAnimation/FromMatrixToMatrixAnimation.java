/*
 * Animates an image item's matrix from a start transform to an end transform by blending each of
 * the nine matrix values by the animator's eased fraction, writing the blend into the item's
 * matrix and redrawing the view on each frame. The constructor copies both matrices and their
 * values, so later changes to the matrices passed in do not affect the animation; fixMatrices
 * rescales these copies for a width change. On a normal end, the exact end values are applied, the
 * view's animation type is reset, the view is optionally centered on an index, and it is told the
 * animation ended. Cancelling does none of this.
 */
package com.dordavio.quicksimplegallery.imageViewerAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.interfaces.AnimatedImageView;

public class FromMatrixToMatrixAnimation extends ImageViewerAnimationBase
{
    ValueAnimator            mValueAnimator    = null;
    Matrix                   mStartMatrix      = new Matrix();
    Matrix                   mEndMatrix        = new Matrix();
    Interpolator             mInterpolator     = new AccelerateDecelerateInterpolator();

    AdditionalAnimationUpdatedListener mAnimationUpdatedListener;

    public interface AdditionalAnimationUpdatedListener
    {
        void animationUpdated(float expFraction);
    }

    public FromMatrixToMatrixAnimation(Matrix aStartMatrix, Matrix aEndMatrix, final ImageAdapterItem aItem, final AnimatedImageView aAnimatedImageView, final int aCenterIndexOnEnd)
    {
        super();

        mStartMatrix.set(aStartMatrix);
        mEndMatrix.set(aEndMatrix);
        aStartMatrix.getValues(mStartMatrixValues);
        aEndMatrix.getValues(mEndMatrixValues);

        // With a single value, the animator runs from 0 to 1, so the animated value is the blend
        // fraction itself.
        mValueAnimator = ValueAnimator.ofFloat(1.0f);
        mValueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // Applies the stored end values, so the item finishes exactly on the target
                // transform.
                aItem.getMatrix().setValues(mEndMatrixValues);
                aAnimatedImageView.invalidateView();

                aAnimatedImageView.setAnimationType(Globals.AnimationType.NONE);

                // -1 means no centering.
                if(aCenterIndexOnEnd != -1)
                    aAnimatedImageView.centerOnIndex(aCenterIndexOnEnd);

                aAnimatedImageView.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
        });

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation)
            {
                float animationFraction = (float) animation.getAnimatedValue();


                for (int i = 0; i < 9; i++)
                {
                    // Example: a scale going from 1 to 3 at fraction 0.5 gives 1 + (3 - 1) * 0.5 =
                    // 2. The fraction is already eased by the interpolator.
                    mTempMatrixValues[i] = mStartMatrixValues[i] + (mEndMatrixValues[i] - mStartMatrixValues[i]) * animationFraction;
                }

                if(mAnimationUpdatedListener != null)
                    mAnimationUpdatedListener.animationUpdated(animationFraction);

                aItem.getMatrix().setValues(mTempMatrixValues);
                aAnimatedImageView.invalidateView();
            }
        });

        mValueAnimator.setDuration(CommonFunctions.getFromMatrixToMatrixDuration());
        mValueAnimator.setInterpolator(mInterpolator);
    }

    public void animate()
    {
        mValueAnimator.start();
    }

    @Override
    public void stopAnimation()
    {
        if (mValueAnimator != null)
            mValueAnimator.cancel();
        // setInterpolator, setDuration and animate dereference mValueAnimator, so they must not be
        // called after stopAnimation.
        mValueAnimator = null;
    }

    public void fixMatrices(int aOldWidth, int aNewWidth)
    {
        CommonFunctions.fixMatrix(aOldWidth,aNewWidth, mStartMatrix);
        CommonFunctions.fixMatrix(aOldWidth,aNewWidth, mEndMatrix);
        // The arrays must be refreshed because the update listener reads them, not the matrices.
        mStartMatrix.getValues(mStartMatrixValues);
        mEndMatrix.getValues(mEndMatrixValues);
    }

    public void setInterpolator(Interpolator aInterpolator)
    {
        mValueAnimator.setInterpolator(aInterpolator);
    }

    public void setDuration(int aDuration)
    {
        mValueAnimator.setDuration(aDuration);
    }

    public void setAdditionalAnimationUpdatedListener(AdditionalAnimationUpdatedListener aAdditionalAnimationUpdatedListener)
    {
        mAnimationUpdatedListener = aAdditionalAnimationUpdatedListener;
    }

}
