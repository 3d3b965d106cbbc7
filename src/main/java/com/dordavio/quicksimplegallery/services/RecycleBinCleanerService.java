/*
 * Removes recycle-bin database entries whose age exceeds the retention period, or all of them when
 * the intent asks for clearAll, and then announces the removal by local broadcast. It does nothing
 * when the recycle bin is turned off, when the load throws, or when it returns null.
 */
package com.dordavio.quicksimplegallery.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;

import java.util.ArrayList;

public class RecycleBinCleanerService extends IntentService{

    public RecycleBinCleanerService() {
        super("RecycleBinCleanerService");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {

        if (Globals.useRecycleBin == false)
            return;

        boolean clearAll = false;
        if (intent != null)
            clearAll = intent.getBooleanExtra("clearAll", false);

        // Get all images in the recycle bin from the database
        ArrayList<ImageAdapterItem> imagesInRecycleBin = null;
        try {
            imagesInRecycleBin = Globals.mDatabaseWrapper.loadRecycleBinItems();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (imagesInRecycleBin == null)
            return;
        ArrayList<ImageAdapterItem> itemsToRemove = new ArrayList<ImageAdapterItem>();
        for (ImageAdapterItem imageInRecycleBin : imagesInRecycleBin) {
            // For example, a 24-hour retention gives 24 × 3,600,000 = 86,400,000 ms, so an item
            // deleted 25 hours ago is removed. The 60L makes the product a long, so large
            // retention values do not overflow an int.
            long timeDiff = ((System.currentTimeMillis() - imageInRecycleBin.deleteDate));
            // Retention period is in hours
            if ((clearAll) || (timeDiff > Globals.recycleBinRetentionPeriod * 60L * 60 * 1000)) {
                itemsToRemove.add(imageInRecycleBin);
            }
        }

        // Delete the expired images and notify listeners
        if (itemsToRemove.size() > 0) {
            Globals.mDatabaseWrapper.deleteImagesFromRecycleBin(itemsToRemove);
            Intent i = new Intent("com.dordavio.quicksimplegallery.recycleBinImagesDeleted");
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(i);
        }

    }

}
