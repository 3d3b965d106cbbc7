/*
 * Called with the BatchRenameItem that was selected for a batch rename.
 */
package com.dordavio.quicksimplegallery.interfaces;

import com.dordavio.quicksimplegallery.classes.BatchRenameItem;

public interface PickBatchRenameItemListener {
    void onBatchRenameItemSelected(BatchRenameItem batchRenameItem);
}
