/*
 * Reports loading progress as counts of processed folders and images.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface LoadingExplorerDataProgressListener {
    void onProgressChanges(int foldersProcessed, int imagesProcessed);
}
