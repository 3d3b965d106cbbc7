package com.dordavio.quicksimplegallery.classes;

import java.io.Serializable;

/**
 * The outcome of renaming one file in a batch. Serializable, as it travels in the finished
 * broadcast and in the results dialog's arguments.
 */
public class BatchRenameResult implements Serializable {
    public String mOldFolder;
    public String mOldFileName;
    public String mNewFileName;
    // null when the file was renamed
    public String mError;

    public BatchRenameResult(String oldFolder, String oldFileName, String newFileName, String error) {
        mOldFolder = oldFolder;
        mOldFileName = oldFileName;
        mNewFileName = newFileName;
        mError = error;
    }
}
