/*
 * Supplies top cover image data: the folder path, title, image path and text line, and whether
 * folders or images use it.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface TopImagePainterProcessor {
    String getTopCoverImageFolderPath();
    boolean useTopCoverImageForFolders();
    boolean useTopCoverImageForImages();
    String getPathForImage();
    String getVideosPhotosLine();
    String getTopCoverImageTitle();
}
