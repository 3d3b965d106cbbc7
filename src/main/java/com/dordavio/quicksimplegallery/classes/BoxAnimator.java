/*
 * Runs a time-based animation over a list of boxes with a ValueAnimator counting from 0 to the
 * duration. On start, each item is marked as animating with a start time of 0. Each frame passes
 * the current value to every animating item's calculateAnimationBox and then asks the owner to
 * redraw. When the animator ends, all items are finished and the owner receives the list. Access
 * to the item list is synchronized on the list itself.
 */
package com.dordavio.quicksimplegallery.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.dordavio.quicksimplegallery.interfaces.BoxAnimationInterface;
import com.dordavio.quicksimplegallery.interfaces.BoxAnimationOwnerInterface;

import java.util.ArrayList;

public class BoxAnimator implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Every new BoxAnimator increments mStaticBoxAnimator and copies it here, so this holds the
     * number of the most recently created animator.
     */
    public static int mCurrentBoxAnimator;
    public static int mStaticBoxAnimator;
    static final long FRAME_SPEED = 10;
    boolean mIsAnimating;
    public Interpolator mInterpolator;
    public Interpolator mCheckMarkIncreaseInterpolator;
    public Interpolator mCheckMarkDecreaseInterpolator;
    BoxAnimationOwnerInterface mAnimatorInterface               ;
    ArrayList<BoxAnimationInterface>    mItems                  ;
    ArrayList<ObjectAnimator>           mAnimators              = new ArrayList<>();
    ValueAnimator mValueAnimator                                ;
    /**
     * Set by stopAnimator so that frames still delivered after stopping change no items.
     */
    boolean mForceStop = false;
    public void setInterpolator(Interpolator interpolator){
        mInterpolator = interpolator;
    }

    /**
     * Returns the same list object through a raw cast. No copy is made and no element is checked.
     */
    public static ArrayList<BoxAnimationInterface> convertToBoxAnimationInterface(ArrayList<ImageAdapterItem> items) {
        return (ArrayList) items;
    }

    public BoxAnimator(BoxAnimationOwnerInterface animatorInterface, ArrayList<BoxAnimationInterface> items) {
        mAnimatorInterface         = animatorInterface;
        mItems                     = items;
        mCurrentBoxAnimator = ++mStaticBoxAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mForceStop) {
            return;
        }
        int time = (int) animation.getAnimatedValue();
        recalculateItems(time);
        if (mAnimatorInterface != null) {
            mAnimatorInterface.onNewFrame();
        }
    }

    /**
     * mInterpolator is not installed on the ValueAnimator. Items reach it and the check mark
     * interpolators through the BoxAnimator passed to calculateAnimationBox, and a default is
     * chosen if none was set.
     */
    public void startAnimation(int duration) {
        if (mInterpolator == null) {
            mInterpolator = new AccelerateDecelerateInterpolator();
        }
        mCheckMarkIncreaseInterpolator = new OvershootInterpolator();
        mCheckMarkDecreaseInterpolator = new AnticipateInterpolator();

        mValueAnimator = ValueAnimator.ofInt(0,duration);
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimationForAllItems();
                if (mAnimatorInterface != null) {
                    mAnimatorInterface.onAnimationFinished(mItems);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setAnimationStartToAllItems();
            }
        });
        mValueAnimator.setDuration(duration);
        mValueAnimator.start();
    }

    public void finishAnimationForAllItems() {
        if (mItems != null) {
            synchronized (mItems) {
                int l = mItems.size();
                for (int i = 0; i < l; i++) {
                    BoxAnimationInterface item = mItems.get(i);
                    item.finishAnimation();
                }
            }
        }
        mIsAnimating = false;
    }

    public void setAnimationStartToAllItems() {
        mIsAnimating = true;
        final long currentTimeMillis = System.currentTimeMillis();
        if (mItems != null) {
            synchronized (mItems) {
                int l = mItems.size();
                for (int i = 0; i < l; i++) {
                    BoxAnimationInterface item = mItems.get(i);
                    // 0 matches the first value the ValueAnimator produces, so items measure time
                    // on the same scale as the frames.
                    item.setAnimationStart(0);
                    item.setIsAnimating(true);
                }
            }
        }
    }

    /**
     * Items that are not animating are skipped. The result tells whether any item asked for
     * another frame.
     */
    private boolean recalculateItems(int time) { // call only if the box animator hasn't been stopped
        boolean requiresAnotherFrame = false;
        final long currentTimeMillis = System.currentTimeMillis();
        if (mItems != null) {
            synchronized (mItems) {
                int l = mItems.size();
                for (int i = 0; i < l; i++) {
                    BoxAnimationInterface item = mItems.get(i);
                    if (!item.isAnimating()) {
                        continue;
                    }
                    if (item.calculateAnimationBox(this, time)) {
                        requiresAnotherFrame = true;
                    }
                }
            }
        }
        return requiresAnotherFrame;
    }

    /**
     * Ending the ValueAnimator can deliver onAnimationEnd, which finishes the items. Finishing
     * them again afterwards also covers an animator that was never started.
     */
    public void stopAnimator() {
        mForceStop = true;
        if (mValueAnimator != null) {
            mValueAnimator.end();
        }
        finishAnimationForAllItems();
    }
}
