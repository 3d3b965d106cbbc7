/*
 * Slides an item horizontally from the X translation of one matrix to that of another, using a
 * critically damped spring. Each frame restores a copy of the old matrix and adds the spring value
 * as X translation, so the new matrix gives only its X translation. At the end it sets the viewer
 * to no animation, centers on the given index if there is one, and clears the viewer's
 * mMovingAnimation reference.
 */
package com.dordavio.quicksimplegallery.imageViewerAnimation;

import android.graphics.Matrix;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.views.ImageViewerNew;

public class MovingAnimation extends ImageViewerAnimationBase
{
	float mFromX, mToX;
	Matrix mSavedMatrix = new Matrix ();
	ImageAdapterItem mItem;
	ImageViewerNew mImageViewer;
	SpringAnimation mAnimation;
	public float mSpringValue;
	/**
	 * When null, the end listener skips the centering step.
	 */
	Integer mCenterIndexOnEnd;

	public MovingAnimation (Matrix oldMatrix, Matrix newMatrix, ImageAdapterItem item, ImageViewerNew imageViewer, Integer additionalIndexToCenterOnEnd)
	{
		mFromX = CommonFunctions.getXTrans (oldMatrix);
		mToX = CommonFunctions.getXTrans (newMatrix);
		mSavedMatrix.set (oldMatrix);
		mItem = item;
		mImageViewer = imageViewer;
		mCenterIndexOnEnd = additionalIndexToCenterOnEnd;
	}
	
	public void spring (float startVelocity)
	{
		FloatValueHolder holder = new FloatValueHolder ();
		SpringAnimation animation = new SpringAnimation (holder);
		
		SpringForce springForce = new SpringForce ();
		// A damping ratio of 1 stops the slide without bouncing past the target.
		springForce.setDampingRatio (1.0f).setStiffness (CommonFunctions.getTransitionSpeedStiffness ());
		animation.setSpring (springForce);

		animation.setStartValue (0);
		animation.setStartVelocity (startVelocity);
		
		animation.addUpdateListener ((dynamicAnimation, value, velocity) ->
			{
				mSpringValue = value;
				
				mItem.matrix.set (mSavedMatrix);
				mItem.matrix.postTranslate (value, 0);
				mImageViewer.invalidate ();
			});
		
		animation.addEndListener ((dynamicAnimation, canceled, value, velocity) ->
			{
				mImageViewer.invalidate ();
				mImageViewer.mAnimationType = Globals.AnimationType.NONE;
				mAnimation = null;
				if (mCenterIndexOnEnd != null)
				{
					mImageViewer.mImageManager.centerOnIndex (mCenterIndexOnEnd);
					mImageViewer.invalidate ();
				}
				mImageViewer.mMovingAnimation = null;
			});

		// The target is the X distance between the two matrices; for example, going from 0 to
		// -1080 springs the value from 0 to -1080.
		animation.animateToFinalPosition (mToX - mFromX);
		mAnimation = animation;
	}
	
	/**
	 * Realigns the base matrix for the new screen size through CommonFunctions.fixMatrix; the
	 * target offset stays as computed.
	 */
	public void fixMatrices (int screenWidth, int screenHeight)
	{
		CommonFunctions.fixMatrix (screenWidth, screenHeight, mSavedMatrix);
	}
	
	@Override
	public void stopAnimation ()
	{
		// Cancel runs the end listener, so the viewer's state is cleared just as on a normal
		// finish.
		if (mAnimation != null)
			mAnimation.cancel ();
		mAnimation = null;
	}
}
