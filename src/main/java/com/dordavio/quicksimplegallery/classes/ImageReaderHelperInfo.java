package com.dordavio.quicksimplegallery.classes;

/**
 * What an image read needs to know about one file and the screen, filled by
 * CommonFunctions.fillImageReaderHelperInfoFromFile.
 */
public class ImageReaderHelperInfo {
    public int screenWidth;
    public int screenHeight;
    // Size from a bounds-only decode, as stored in the file
    public int bitmapWidth;
    public int bitmapHeight;
    // ExifInterface orientation
    public int orientation;
}
