package com.dordavio.quicksimplegallery.interfaces;

import com.dordavio.quicksimplegallery.classes.BoxAnimator;

/**
 * Contract for something a BoxAnimator drives: an animating flag, a start time and length, a
 * per-time box calculation and a finish step.
 */
public interface BoxAnimationInterface {
    boolean isAnimating();
    void setIsAnimating(boolean value);
    boolean calculateAnimationBox(BoxAnimator animator, long currentTime);
    void setAnimationStart(long animationStart);
    void setAnimationLength(int animationLength);
    void finishAnimation();
}
