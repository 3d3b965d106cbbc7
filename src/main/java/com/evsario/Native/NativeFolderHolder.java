/*
 * Plain public data holder that native scanning fills with folder paths, no-media flags, image
 * paths, image names and an image count.
 */
package com.evsario.Native;

public class NativeFolderHolder {
    public String[] folderPathsStr = null;
    public boolean[] hasNoMedia = null;
    public String[] foldersWithImagesPathsStr = null;
    public String[] imagePathsStr = null;
    public String[] imageNamesStr = null;
    public int numImages;
}
