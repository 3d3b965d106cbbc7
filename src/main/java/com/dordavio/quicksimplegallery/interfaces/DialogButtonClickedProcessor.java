/*
 * Single callback that runs when a dialog button is clicked.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface DialogButtonClickedProcessor {
    void onButtonClick();
}
