/*
 * Contract for an animated view: redraw, set an animation type, get notified at animation end, and
 * center on an image index.
 */
package com.dordavio.quicksimplegallery.interfaces;

import com.dordavio.quicksimplegallery.Globals;

public interface AnimatedImageView {
    void invalidateView();
    void setAnimationType(Globals.AnimationType animationType);
    void onAnimationEnd();
    void centerOnIndex(int imagePosition);
}
