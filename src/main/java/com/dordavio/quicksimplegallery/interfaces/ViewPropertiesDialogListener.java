/*
 * Receives all the settings chosen in a view properties dialog when OK is pressed.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface ViewPropertiesDialogListener {
    void onOKClicked(int numberOfColumns, boolean showFolderTitles, int padding, boolean showFileName, boolean showFileCountSubtitle, int thumbnailSize);
}
