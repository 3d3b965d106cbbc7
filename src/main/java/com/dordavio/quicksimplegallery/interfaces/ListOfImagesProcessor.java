/*
 * Contract for the host of a folder and image list: tap handling for each kind, switching to and
 * permitting multi-select, the swipe-refresh layout, the action mode title and a custom-reordering
 * flag.
 */
package com.dordavio.quicksimplegallery.interfaces;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;

public interface ListOfImagesProcessor {
    boolean processSingleTapUpOnImage(ImageAdapterItem imageAdapterItem);
    void processSingleTapUpOnFolder(FolderAdapterItem folderAdapterItem);
    void switchToFolderMultiSelect();
    void switchToImageMultiSelect();
    boolean mayMultiSelectFolders();
    boolean mayMultiSelectImages();
    SwipeRefreshLayout getSwipeRefreshLayout();
    void updateActionModeTitle();
    boolean isCustomReordering();
}
