/*
 * Keeps the viewed image item and a first-time flag across configuration changes.
 */
package com.dordavio.quicksimplegallery.viewModels;

import androidx.lifecycle.ViewModel;

import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;

public class ViewImageViewModel extends ViewModel {
    public ImageAdapterItem mImageItem;
    public boolean isFirstTime = true;
}
