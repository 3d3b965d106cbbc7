/*
 * Callbacks for an owner of box animations: one per frame, and one with the finished animations.
 */
package com.dordavio.quicksimplegallery.interfaces;

import java.util.ArrayList;

public interface BoxAnimationOwnerInterface {
    void onNewFrame();
    void onAnimationFinished(ArrayList<BoxAnimationInterface> animationInterfaces);
}
