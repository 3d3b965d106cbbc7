/*
 * Bridges Java to a JNI library that is loaded when the class initializes. Native methods scan
 * folders and read EXIF orientation, while addFolderData and onFolderScanningFinished forward
 * notifications to the FolderScannedProcessor given to the constructor. The Java overload of
 * loopFolders packs its loose flags into a NativeFolderScannerParams and then delegates to the
 * native overload, passing the caller's arrays through unchanged.
 */
package com.evsario.Native;

public class NativeMethods {
    private static final String TAG = "BI_NativeMethods";
    private static NativeMethods mInstance = null;
    private FolderScannedProcessor mFolderScannerProcessor;

    static {
        // Tries the library by name on the system library path first. On UnsatisfiedLinkError it
        // tries two absolute file paths in turn, and if the last one also fails, the error escapes
        // the static initializer and the class cannot be used.
        try {
            System.loadLibrary("functions-jni");
        } catch (UnsatisfiedLinkError ex) {
            try {
                System.load("/data/app-lib/com.dordavio.quicksimplegallery/libfunctions-jni.so");
            } catch (UnsatisfiedLinkError e) {
                System.load("/data/data/com.dordavio.quicksimplegallery/lib/libfunctions-jni.so");
            }

        }
    }

    /**
     * The processor may be null, in which case the callback methods drop their notifications
     * instead of throwing.
     */
    public NativeMethods(FolderScannedProcessor folderScannerProcessor) {
        mFolderScannerProcessor = folderScannerProcessor;
    }

    public void loopFolders(String topDir, boolean ignoreNoMedia, boolean ignoreCommonNotWantedFolders,
                            boolean ignoreFilesStartingWithDot, boolean recursiveScan, int numberOfImagesToReturnPerFolder,
                            String[] foldersWithImagesPaths, String[] imagePaths, String[] imageNames) {
        // The argument order matches the params constructor, which takes
        // ignoreFilesStartingWithDot third. The native int result is discarded here.
        loopFolders(topDir, new NativeFolderScannerParams(ignoreNoMedia, ignoreCommonNotWantedFolders,
                ignoreFilesStartingWithDot, recursiveScan, numberOfImagesToReturnPerFolder),
                foldersWithImagesPaths, imagePaths, imageNames);
    }

    /*** Native methods ***/
    public native int getExifOrientationNative(String fullFileName);

    public native String[] getFolders(String topDir);

    public native NativeFolderHolder scanFolder(String topDir, NativeFolderScannerParams nativeFolderScannerParams);

    public native int loopFolders(String topDir, NativeFolderScannerParams nativeFolderScannerParams, String[] foldersWithImagesPaths, String[] imagePaths, String[] imageNames);

    /*** Java methods called from native methods ***/
    public void addFolderData(NativeFolderHolder nativeFolderHolder) {
        if (mFolderScannerProcessor != null) {
            mFolderScannerProcessor.onFolderScanned(nativeFolderHolder);
        }


    }

    public void onFolderScanningFinished() {
        if (mFolderScannerProcessor != null) {
            mFolderScannerProcessor.onFolderScanningFinished();
        }
    }

    public void onLoopFoldersFinished() {

    }

    public void testSendObject(int value) {
    }

    public int getExifOrientation(String fullFileName) {
        // Returns the native orientation value unchanged.
        return getExifOrientationNative(fullFileName);
    }

    public void addFolder(String folder) {

    }

}
