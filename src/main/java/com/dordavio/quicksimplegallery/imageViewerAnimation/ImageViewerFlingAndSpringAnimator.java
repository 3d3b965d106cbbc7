/*
 * Animates an image's pan along one axis after a drag: a friction fling moves it, then a
 * critically damped spring pulls its edges back to the borders. Both phases rebuild the item's
 * matrix on every frame from a copy taken at construction, plus translation offsets, so offsets
 * are absolute rather than added up frame by frame. Two instances, one per axis, can be paired
 * through setOrthogonalAnimator, so that each frame also applies the other axis's latest
 * fling-plus-spring offset. When a phase ends, its offset is added to the item's savedMatrix, and
 * the end of the spring sets the viewer's animation type to NONE.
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
import com.dordavio.quicksimplegallery.views.ImageViewerNew;

public class ImageViewerFlingAndSpringAnimator extends ImageViewerAnimationBase
{
	ImageViewerNew mImageViewer;
	int mScreenWidth, mScreenHeight;
	boolean mIsHorizontal;
	ImageAdapterItem mImageItem;
	/**
	 * Holds the running fling or spring so that stopAnimation can cancel it; it is set back to
	 * null when either phase ends.
	 */
	DynamicAnimation mAnimation = null;
	/**
	 * Positions the image edges must reach along the animated axis, set in fling: 0 and the screen
	 * size when the image is larger than the screen, otherwise the edges of the image centered on
	 * screen.
	 */
	int mBorderOne;
	int mBorderTwo;
	/**
	 * Base matrix that every frame restores before translating; a paired animator must hold the
	 * same base, since each one writes both axes onto it.
	 */
	Matrix mSavedMatrix = new Matrix();
	/**
	 * Latest value of whichever phase is running; it is added to the item's savedMatrix when that
	 * phase ends, then reset to zero.
	 */
	float mAnimationValue;
	ImageViewerFlingAndSpringAnimator mOrthogonalAnimator;
	/**
	 * Per-phase offsets on this axis, whose sum is the total translation from mSavedMatrix; the
	 * spring starts at 0, so the fling's final value stays in the sum.
	 */
	float mLastFlingAnimatedValue = 0, mLastSpringAnimatedValue = 0;
	
	public ImageViewerFlingAndSpringAnimator (ImageViewerNew vp, int screenWidth, int screenHeight, boolean isHorizontal, ImageAdapterItem imageItem)
	{
		mSavedMatrix = new Matrix();
		mImageViewer = vp;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mIsHorizontal = isHorizontal;
		mImageItem = imageItem;
		mSavedMatrix.set (imageItem.matrix);
	}
	public void setOrthogonalAnimator (ImageViewerFlingAndSpringAnimator orthogonalAnimator)
	{
		mOrthogonalAnimator = orthogonalAnimator;
	}
	
	/**
	 * Lets the paired animator read this axis's current total offset so it can apply both axes to
	 * one matrix.
	 */
	public float getLastAnimatedValue ()
	{
		float v = mLastFlingAnimatedValue + mLastSpringAnimatedValue;
		return v;
	}
	
	public void animateWithFlingAndSpring (float startVelocity)
	{
		fling (startVelocity);
	}
	
	/**
	 * Returns without animating if the bitmap isn't loaded; the image size comes from the current
	 * matrix scale.
	 */
	public void fling (float startVelocity)
	{
		float scale = CommonFunctions.getScale (mImageItem.matrix);
		
		if (mImageViewer.mImageManager.getImageBitmap (mImageItem) == null)
			return;
		
		final float bitmapScaledWidth = (scale * mImageViewer.mImageManager.getBitmapWidth (mImageItem)); 
		final float bitmapScaledHeight = (scale * mImageViewer.mImageManager.getBitmapHeight (mImageItem)); 
		if (mIsHorizontal)
		{
			if (bitmapScaledWidth > mScreenWidth)
			{
				mBorderOne = 0;
				mBorderTwo = mScreenWidth;
			}
			else
			{
				// Example: a screen width of 1080 and a scaled width of 600 give borders 240 and
				// 840, the edges of the centered image.
				mBorderOne = (int) ((mScreenWidth / 2) - (bitmapScaledWidth / 2));
				mBorderTwo = (int) ((mScreenWidth / 2) + (bitmapScaledWidth / 2));
			}
		}
		else
		{
			if (bitmapScaledHeight > mScreenHeight)
			{
				mBorderOne = 0;
				mBorderTwo = mScreenHeight;
			}
			else
			{
				mBorderOne = (int) ((mScreenHeight / 2) - (bitmapScaledHeight / 2));
				mBorderTwo = (int) ((mScreenHeight / 2) + (bitmapScaledHeight / 2));
			}
		}

		final int bitmapScaledSize = (int) (mIsHorizontal ? bitmapScaledWidth : bitmapScaledHeight);
		
		FloatValueHolder f = new FloatValueHolder ();
		FlingAnimation animation = new FlingAnimation (f);
		animation.setStartVelocity (startVelocity)
				.setFriction (1.5f);
		
		animation.addUpdateListener (new DynamicAnimation.OnAnimationUpdateListener ()
			{
				@Override
				public void onAnimationUpdate (DynamicAnimation animation, float value, float velocity)
				{
					mAnimationValue = value;
					float x = 0, y = 0;
					if (mIsHorizontal)
					{
						mLastFlingAnimatedValue = value;
						x = mLastFlingAnimatedValue + mLastSpringAnimatedValue;
						if (mOrthogonalAnimator != null)
							y = mOrthogonalAnimator.getLastAnimatedValue ();
					}
					else
					{
						mLastFlingAnimatedValue = value;
						y = mLastFlingAnimatedValue + mLastSpringAnimatedValue;
						if (mOrthogonalAnimator != null)
							x = mOrthogonalAnimator.getLastAnimatedValue ();
					}
					// Restoring the base first keeps the translation absolute; without it, offsets
					// would pile up every frame.
					mImageItem.matrix.set (mSavedMatrix);
					mImageItem.matrix.postTranslate (x, y);
					
					float xTrans = CommonFunctions.getXTransFixedAfterRotation (mImageItem.getRotationInImageViewer(), mImageItem.matrix, bitmapScaledWidth);
					float yTrans = CommonFunctions.getYTransFixedAfterRotation (mImageItem.getRotationInImageViewer(), mImageItem.matrix, bitmapScaledHeight);
					float distance = mIsHorizontal ? xTrans : yTrans;
					
					// Cancel once the left or top edge moves past mBorderOne, or the right or
					// bottom edge falls inside mBorderTwo; cancelling still runs the end listener,
					// which hands over to the spring.
					if (distance > mBorderOne)
						animation.cancel ();
					
					if (distance + bitmapScaledSize < mBorderTwo)
						animation.cancel ();
					
					mImageViewer.invalidate ();
				}
			});
		
		animation.addEndListener (new DynamicAnimation.OnAnimationEndListener ()
			{
				@Override
				public void onAnimationEnd (DynamicAnimation animation, boolean canceled, float value, float velocity)
				{
					// Runs on a natural stop and on cancel alike, since canceled isn't checked,
					// and the fling's leftover velocity starts the spring.
					mAnimation = null;
					if (mIsHorizontal)
						mImageItem.savedMatrix.postTranslate (mAnimationValue, 0);
					else
						mImageItem.savedMatrix.postTranslate (0, mAnimationValue);
					
					mAnimationValue = 0;
					
					spring (velocity);
				}
			});
		
		mAnimation = animation;
		animation.start ();
	}
	
	/**
	 * Springs from 0 toward the offset that puts the image edges back on the borders; a damping
	 * ratio of 1 settles without oscillating.
	 */
	public void spring (float velocity)
	{
		FloatValueHolder f = new FloatValueHolder ();
		SpringAnimation animation = new SpringAnimation (f);

		SpringForce springForce = new SpringForce ();
		springForce.setDampingRatio (1.0f).setStiffness (200);
		animation.setSpring (springForce);

		animation.setStartValue (0);
		animation.setStartVelocity (velocity);
		
		animation.addUpdateListener (new DynamicAnimation.OnAnimationUpdateListener ()
			{
				@Override
				public void onAnimationUpdate (DynamicAnimation animation, float value, float velocity)
				{
					mAnimationValue = value;

					float x = 0, y = 0;
					if (mIsHorizontal)
					{
						mLastSpringAnimatedValue = value;
						x = mLastSpringAnimatedValue + mLastFlingAnimatedValue;
						if (mOrthogonalAnimator != null)
							y = mOrthogonalAnimator.getLastAnimatedValue ();
					}
					else
					{
						mLastSpringAnimatedValue = value;
						y = mLastSpringAnimatedValue + mLastFlingAnimatedValue;
						if (mOrthogonalAnimator != null)
							x = mOrthogonalAnimator.getLastAnimatedValue ();
					}
					mImageItem.matrix.set (mSavedMatrix);
					mImageItem.matrix.postTranslate (x, y);
					mImageViewer.invalidate ();
				}
			});
		
		animation.addEndListener (new DynamicAnimation.OnAnimationEndListener ()
			{
				@Override
				public void onAnimationEnd (DynamicAnimation animation, boolean canceled, float value, float velocity)
				{
					// Adds the spring's final value to savedMatrix, as the fling's end did, then
					// marks the viewer as idle.
					if (mIsHorizontal)
						mImageItem.savedMatrix.postTranslate (mAnimationValue, 0);
					else
						mImageItem.savedMatrix.postTranslate (0, mAnimationValue);
					
					mAnimationValue = 0;
					mAnimation = null;
					
					mImageViewer.mAnimationType = Globals.AnimationType.NONE;
				}
			});
		
		// calculate where we want the image to land between the borders
		float scale = CommonFunctions.getScale (mImageItem.matrix);
		int bitmapDrawnWidth = (int) (scale * mImageViewer.mImageManager.getBitmapWidth (mImageItem)); 
		int bitmapDrawnHeight = (int) (scale * mImageViewer.mImageManager.getBitmapHeight (mImageItem)); 
		float xTrans = CommonFunctions.getXTransFixedAfterRotation (mImageItem.getRotationInImageViewer(), mImageItem.matrix, bitmapDrawnWidth);
		float yTrans = CommonFunctions.getYTransFixedAfterRotation (mImageItem.getRotationInImageViewer(), mImageItem.matrix, bitmapDrawnHeight);
		float finalDistance;
		if (mIsHorizontal)
		{
			if (bitmapDrawnWidth > mScreenWidth)
			{
				float leftEdgeInScreenBoundary;
				// if we're shown on the right of the left boudnary, fix to the left boundary
				if (xTrans > mBorderOne)
				{
					leftEdgeInScreenBoundary = -xTrans;
				}
				else
				{
					leftEdgeInScreenBoundary = 0;
				}
				float rightEdgeInScreenboundary = xTrans + bitmapDrawnWidth;
				if (rightEdgeInScreenboundary < mBorderTwo)
				{
					// The image right corner is smaller than the 2nd border, so fixed to that.
					// Or, in other words, base finalDistance off the difference between right corner to the 'border2', and add that to the left corner
					// so that corner will be on 'border2'
					leftEdgeInScreenBoundary = -(xTrans + (bitmapDrawnWidth - mBorderTwo));
				}
				// Example: a width of 2000 on a 1080 screen with xTrans -1100 puts the right edge
				// at 900, so the target is -(-1100 + 920) = 180, which moves the right edge to
				// 1080.
				finalDistance = leftEdgeInScreenBoundary;
			}
			else
			{
				// When the image is narrower than the screen, its left edge moves onto mBorderOne,
				// which centers it again.
				finalDistance = mBorderOne - xTrans;
			}
		}
		else
		{
			if (bitmapDrawnHeight > mScreenHeight)
			{
				float topEdgeInScreenBoundary;
				// if we're shown below the top boundary, fix to the top boundary
				if (yTrans > mBorderOne)
				{
					topEdgeInScreenBoundary = -yTrans;
				}
				else
				{
					topEdgeInScreenBoundary = 0;
				}
				float bottomEdgeInBoundary = yTrans + bitmapDrawnHeight;
				if (bottomEdgeInBoundary < mBorderTwo)
				{
					// The image bottom corner is smaller than the 2nd border, so fixed to that.
					// Or, in other words, base finalDistance off the difference between bottom corner to the 'border2', and add that to the top corner
					// so that corner will be on 'border2'
					topEdgeInScreenBoundary = -(yTrans + (bitmapDrawnHeight - mBorderTwo));
				}
				finalDistance = topEdgeInScreenBoundary;
			}
			else
			{
				finalDistance = mBorderOne - yTrans;
			}
		}
		
		// When the image is already in place, no spring starts, so neither spring listener runs
		// for this gesture.
		if (finalDistance != 0)
		{
			animation.animateToFinalPosition (finalDistance);
			mAnimation = animation;
		}
	}
	
	@Override
	public void stopAnimation ()
	{
		// Cancelling the fling runs its end listener, which starts the spring.
		if (mAnimation != null)
			mAnimation.cancel ();
	}
	
	/**
	 * Realigns the base matrix for the given screen size through CommonFunctions.fixMatrix, so
	 * later frames rebuild from it; the stored screen size and the borders are not changed here.
	 */
	public void fixMatrix (int screenWidth, int screenHeight)
	{
		CommonFunctions.fixMatrix (screenWidth, screenHeight, mSavedMatrix);
	}
}
