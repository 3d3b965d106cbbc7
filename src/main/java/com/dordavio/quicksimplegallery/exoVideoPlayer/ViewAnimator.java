/*
 * Wraps one view so a fade can be set up in a chain and then run. putOn stores the view, animate
 * hands it to a new builder, alpha and duration record settings on that builder, and start turns
 * them into one ObjectAnimator on the view's alpha. Each builder starts with all settings at zero.
 */
package com.dordavio.quicksimplegallery.exoVideoPlayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small fluent wrapper over ObjectAnimator: ViewAnimator.putOn(view).animate().alpha(from, to)
 * .duration(ms).start(listener).
 */
public class ViewAnimator {
    private final View mView;

    private ViewAnimator(View view) {
        mView = view;
    }

    public static ViewAnimator putOn(View view) {
        return new ViewAnimator(view);
    }

    public AnimatorBuilder animate() {
        return new AnimatorBuilder(mView);
    }

    public static class AnimatorBuilder {
        private final View mView;
        private float mAlphaFrom, mAlphaTo;
        private long mDuration;

        AnimatorBuilder(View view) {
            mView = view;
        }

        public AnimatorBuilder alpha(float from, float to) {
            mAlphaFrom = from;
            mAlphaTo = to;
            return this;
        }

        public AnimatorBuilder duration(long duration) {
            mDuration = duration;
            return this;
        }

        /**
         * The listener, when not null, hears the animation's start and end.
         */
        public void start(Animator.AnimatorListener listener) {
            // Both ends are passed, so the view is set to the from value when the animation
            // starts. For example, alpha(0f, 1f).duration(300) fades in over 300 ms. Without
            // alpha() both ends stay 0f, and without duration() the fade takes 0 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mView, View.ALPHA, mAlphaFrom, mAlphaTo);
            animator.setDuration(mDuration);
            if (listener != null) {
                animator.addListener(listener);
            }
            animator.start();
        }
    }
}
