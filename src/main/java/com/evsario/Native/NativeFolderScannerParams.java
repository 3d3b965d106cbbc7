/*
 * Bundles the scan options that the native scanFolder and loopFolders methods receive. The fields
 * are public and not final, so a caller can change any option after construction and before
 * passing the object on.
 */
package com.evsario.Native;

public class NativeFolderScannerParams {
    public static final int RETRUN_ALL = -1;
    public boolean ignoreFilesStartingWithDot;
    public boolean ignoreNoMedia;
    public boolean ignoreCommonNotWantedFolders;
    public int numberOfImagesToReturnPerFolder;
    public boolean recursiveScan;

    /**
     * The parameters do not follow the field declaration order, so callers must pass the booleans
     * in the order declared here, since swapping two of them compiles without complaint.
     */
    public NativeFolderScannerParams(boolean ignoreNoMedia, boolean ignoreCommonNotWantedFolders, boolean ignoreFilesStartingWithDot,
                                     boolean recursiveScan, int numberOfImagesToReturnPerFolder) {
        this.ignoreNoMedia = ignoreNoMedia;
        this.ignoreCommonNotWantedFolders = ignoreCommonNotWantedFolders;
        this.recursiveScan = recursiveScan;
        this.numberOfImagesToReturnPerFolder = numberOfImagesToReturnPerFolder;
        this.ignoreFilesStartingWithDot = ignoreFilesStartingWithDot;
    }


}
