/*
 * Callback interface that receives each scanned folder's data, then notice that scanning has
 * finished.
 */
package com.evsario.Native;

public interface FolderScannedProcessor {
    public void onFolderScanned(NativeFolderHolder nativeFolderHolder);

    public abstract void onFolderScanningFinished();
}
