/*
 * Drives a one-axis fling of the image shown in an EditImageView, then a spring that settles it
 * inside the screen. fling works out two border limits from the scaled bitmap size. It then runs a
 * FlingAnimation whose value is an offset applied on top of the view's saved matrix to give its
 * current matrix. When the fling ends, for any reason, the offset is folded into the saved matrix
 * and spring starts from the remaining velocity, reusing the borders fling computed. mAnimation
 * holds whichever animation is running so stopAnimation can cancel it.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.dordavio.quicksimplegallery.views.EditImageView;

public class ImageFlingAndSpringAnimator
{
    /**
     * Scratch buffer shared by the three matrix getters; each call overwrites it, so a value must
     * be read before the next getter runs.
     */
    float[] mValues = new float[9];

    /**
     * Selects the axis: true animates x against mScreenWidth, false animates y against
     * mScreenHeight.
     */
    boolean mIsHorizontal;
    int mScreenWidth;
    int mScreenHeight;

    /**
     * Limits along the animated axis, set by fling and reused by spring, so spring always sees the
     * values of the latest fling.
     */
    int mBorderOne;
    int mBorderTwo;

    /**
     * Animation currently running, or null; stopAnimation cancels it.
     */
    DynamicAnimation mAnimation = null;
    /**
     * Last offset reported by the running animation, relative to mSavedMatrix; the end listeners
     * add it to the saved matrix and reset it to zero.
     */
    float mAnimationValue;
    EditImageView mEditImageView;

    Rect mGridViewRect = null;

    public ImageFlingAndSpringAnimator(final EditImageView editImageView, int screenWidth,
                                       int screenHeight, boolean isHorizontal, Rect gridViewRect)
    {
        mEditImageView = editImageView;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mIsHorizontal = isHorizontal;
        if(gridViewRect != null)
        {
            // Rect.set copies the four coordinates, so later changes to the caller's Rect do not
            // reach this object.
            mGridViewRect = new Rect();
            mGridViewRect.set(gridViewRect);
        }

    }

    /**
     * One call runs both phases, because spring is started from the fling's end listener.
     */
    public void animateWithFlingAndSpring(float velocityXY)
    {
        fling(velocityXY);
    }

    public void fling(float velocityXY)
    {
        // Only the horizontal scale entry is read, and it is used for the vertical length too.
        float scale = getMatrixScale(mEditImageView.mCurrentMatrix);

        // Returns before any border or animation state changes, so mAnimation keeps its previous
        // value.
        if(mEditImageView.mBitmap == null)
            return;

        Bitmap bitmap = mEditImageView.mBitmap;

        // this is the length of the image on x or y axis the depends on horiz or vert
        int imageLen = 0;

        // mBorderOne is the marker that image cannot travel more in forward (top, left)
        // mBorderTwo is the marker that image cannot travel more in backward (bottom, right)
        // mBorderOne and mBorderTwo are the screen edges if the image is larger than the screen,
        // else they are the edges of the image centered on screen.
        if(mIsHorizontal)
        {
            imageLen = (int) (scale * bitmap.getWidth());

            if(imageLen > mScreenWidth)
            {
                mBorderOne = 0;
                mBorderTwo = mScreenWidth;
            }
            else
            {
                // For a 1080 screen and a 600 image: 540 - 300 = 240 and 540 + 300 = 840; odd
                // lengths lose a pixel to integer division.
                mBorderOne = mScreenWidth/2 - imageLen/2;
                mBorderTwo = mScreenWidth/2 + imageLen/2;
            }
        }
        else
        {
            imageLen = (int) (scale * bitmap.getHeight());

            if(imageLen > mScreenHeight)
            {
                mBorderOne = 0;
                mBorderTwo = mScreenHeight;
            }
            else
            {
                mBorderOne = mScreenHeight/2 - imageLen/2;
                mBorderTwo = mScreenHeight/2 + imageLen/2;
            }
        }

        // Captured by the update listener to locate the far edge of the image.
        final int bitmapScaledSize = imageLen;

        // The holder starts at 0, so the animated value is a distance from the position in
        // mSavedMatrix, not an absolute coordinate.
        FloatValueHolder valueHolder = new FloatValueHolder();
        FlingAnimation flingAnim = new FlingAnimation(valueHolder);
        // Higher friction makes the fling slow down and stop sooner.
        flingAnim.setStartVelocity(velocityXY)
                .setFriction(0.6f);
        final FlingAnimation finalFlingAnim = flingAnim;

        // moves the image along the fling axis by the animated distance
        flingAnim.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener()
        {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity)
            {
                Log.i("BI", "fling value=" + value + ", velocity=" + velocity);

                // distance value
                mAnimationValue = value;

                float x = value;
                float y = value;
                if(mIsHorizontal)
                {
                    // The cross-axis offset between current and saved matrix is kept, so resetting
                    // to the saved matrix below loses no movement on the other axis.
                    y = getMatrixTranslationY(mEditImageView.mCurrentMatrix) -
                            getMatrixTranslationY(mEditImageView.mSavedMatrix);
                }
                else
                {
                    x = getMatrixTranslationX(mEditImageView.mCurrentMatrix) -
                            getMatrixTranslationX(mEditImageView.mSavedMatrix);
                    y = value;
                }

                // Rebuilding from the saved matrix each frame stops offsets from piling up; the
                // result is the saved matrix plus exactly this frame's value.
                mEditImageView.mCurrentMatrix.set(mEditImageView.mSavedMatrix);
                mEditImageView.mCurrentMatrix.postTranslate(x, y);

                float position = 0;
                if(mIsHorizontal)
                    position = getMatrixTranslationX(mEditImageView.mCurrentMatrix);
                else
                    position = getMatrixTranslationY(mEditImageView.mCurrentMatrix);

                // Stops once the near edge moves past border one or the far edge falls short of
                // border two, that is, when a gap opens at either end. For a centred small image
                // with borders 240 and 840 and length 600, any movement trips one of the two
                // checks.
                if(position > mBorderOne)
                {
                    Log.i("BI", "cAncel1");
                    finalFlingAnim.cancel();
                }
                if((position + bitmapScaledSize) < mBorderTwo)
                {
                    Log.i("BI", "cAncel2");
                    finalFlingAnim.cancel();
                }
                mEditImageView.invalidate();
            }
        });

        flingAnim.addEndListener(new DynamicAnimation.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value,
                                       float velocity)
            {
                // Cancelling, whether from the checks above or from stopAnimation, also lands
                // here, so a stopped fling still hands its velocity on to spring.
                mAnimation = null;

                // Folds the fling distance into the saved matrix so the spring can start again
                // from offset 0.
                if(mIsHorizontal)
                    mEditImageView.mSavedMatrix.postTranslate(mAnimationValue, 0);
                else
                    mEditImageView.mSavedMatrix.postTranslate(0, mAnimationValue);

                mAnimationValue = 0;

                spring(velocity);
            }
        });

        mAnimation = flingAnim;
        flingAnim.start();
    }

    /**
     * Moves the image back by an offset computed from its current position and the borders of the
     * last fling, starting with the given velocity.
     */
    public void spring(float velocity)
    {
        FloatValueHolder valueHolder = new FloatValueHolder();
        SpringAnimation springAnim = new SpringAnimation(valueHolder);
        final SpringForce springForce = new SpringForce();
        springForce.setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
        springForce.setStiffness(SpringForce.STIFFNESS_LOW);
        springAnim.setSpring(springForce);
        // Stays 0 when no correction is needed, and in that case the spring is never started.
        float finalPosition = 0;
        // A start value of 0 matches the saved matrix, which already includes the fling distance.
        springAnim.setStartValue(0);
        springAnim.setStartVelocity(velocity);

        // moves the image along the animation axis by the animated distance
        springAnim.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener()
        {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity)
            {
                Log.i("BI", "spring value=" + value + ", velocity=" + velocity);

                // distance value
                mAnimationValue = value;

                float x = value;
                float y = value;
                if(mIsHorizontal)
                {
                    y = getMatrixTranslationY(mEditImageView.mCurrentMatrix) -
                            getMatrixTranslationY(mEditImageView.mSavedMatrix);
                }
                else
                {
                    x = getMatrixTranslationX(mEditImageView.mCurrentMatrix) -
                            getMatrixTranslationX(mEditImageView.mSavedMatrix);
                    y = value;
                }

                mEditImageView.mCurrentMatrix.set(mEditImageView.mSavedMatrix);
                mEditImageView.mCurrentMatrix.postTranslate(x, y);

                mEditImageView.invalidate();
            }
        });

        springAnim.addEndListener(new DynamicAnimation.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value,
                                       float velocity)
            {
                // Adds the spring distance to the saved matrix so the next animation again starts
                // from offset 0.
                if(mIsHorizontal)
                    mEditImageView.mSavedMatrix.postTranslate(mAnimationValue, 0);
                else
                    mEditImageView.mSavedMatrix.postTranslate(0, mAnimationValue);

                mAnimationValue = 0;

                mAnimation = null;
            }
        });

        // Reads the position after the fling, which its last frame left in mCurrentMatrix.
        float scale = getMatrixScale(mEditImageView.mCurrentMatrix);
        int bitmapScaledWidth = (int) (mEditImageView.mBitmap.getWidth() * scale);
        int bitmapScaledHeight = (int) (mEditImageView.mBitmap.getHeight() * scale);

        float x = getMatrixTranslationX(mEditImageView.mCurrentMatrix);
        float y = getMatrixTranslationY(mEditImageView.mCurrentMatrix);

        // Horizontal example: a wide image at x = 120 has its near edge past border 0, so
        // finalPosition = -120 brings it back. A small image at x = 300 with border one at 240
        // gets 240 - 300 = -60, which recentres it.
        if(mIsHorizontal)
        {
            // now set the final position of end of spring
            if(bitmapScaledWidth > mScreenWidth)
            {
                // image is wide, go back inside the borders
                if(x > mBorderOne)
                {
                    // go back to border one
                    finalPosition = -x;
                }
                else
                {
                    // don't need to go back
                    finalPosition = 0;
                }
                // Overrides the border-one result. Example: width 2000, screen 1080, x = -1000
                // puts the right edge at 1000, so finalPosition = -(-1000 + 920) = 80.
                if((x + bitmapScaledWidth) < mBorderTwo)
                {
                    // go back to border two
                    finalPosition =
                            -(x + (bitmapScaledWidth - mBorderTwo));
                }
            }
            else
            {
                // image is small, move it to center of screen
                finalPosition = mBorderOne - x;
            }
        }
        else
        {
            // now set the final position of end of spring
            if(bitmapScaledHeight > mScreenHeight)
            {
                // image is tall, go back inside the borders
                if(y > mBorderOne)
                {
                    // go back to border one
                    finalPosition = -y;
                }
                else
                {
                    // don't need to go back
                    finalPosition = 0;
                }
                // Same rule as the horizontal case: overrides the border-one result when the
                // bottom edge sits above border two.
                if((y + bitmapScaledHeight) < mBorderTwo)
                {
                    // go back to border two
                    finalPosition =
                            -(y + (bitmapScaledHeight - mBorderTwo));
                }
            }
            else
            {
                // image is small, move it to center of screen
                finalPosition = mBorderOne - y;
            }
        }

        // animateToFinalPosition starts the spring if it is not running, and only then is it
        // stored in mAnimation; with no correction, mAnimation stays null from the fling's end.
        if(finalPosition != 0)
        {
            Log.i("BI", "movingt to position " + finalPosition);
            springAnim.animateToFinalPosition(finalPosition);
            mAnimation = springAnim;
        }
    }

    /**
     * Each getter copies all nine matrix values into mValues and returns one entry.
     */
    float getMatrixTranslationX(Matrix matrix)
    {
        matrix.getValues(mValues);
        return mValues[Matrix.MTRANS_X];
    }

    float getMatrixTranslationY(Matrix matrix)
    {
        matrix.getValues(mValues);
        return mValues[Matrix.MTRANS_Y];
    }

    float getMatrixScale(Matrix matrix)
    {
        matrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Cancelling runs the animation's end listener; for a fling that starts a spring, which this
     * call does not cancel.
     */
    public void stopAnimation()
    {
        if(mAnimation != null)
            mAnimation.cancel();
    }
}
