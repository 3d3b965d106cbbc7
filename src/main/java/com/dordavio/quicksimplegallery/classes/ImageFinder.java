/*
 * Background thread that gathers favorites and hands the result to a callback. For
 * ID_LOAD_FAVORITES it loads the favorite folders from the database, then filters the scanner's
 * folder snapshot and images using MetadataManager. If no path is given, it returns favorite
 * folders and favorite images from all folders. If a path is given, it returns that folder's
 * images and an empty folder list.
 */
package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;

import java.util.ArrayList;

public class ImageFinder extends Thread
{
    ImageFinderCallback mImageFinderCallback;
    String mPath=null;
    /**
     * Picks the job in run; only ID_LOAD_FAVORITES is handled, so any other id makes the thread do
     * nothing.
     */
    int mId;

    public static final int ID_LOAD_FAVORITES=1;

    public interface ImageFinderCallback
    {
        void onImagesAvailable(ArrayList<FolderAdapterItem> folders,  ArrayList<ImageAdapterItem> images);
    }

    public ImageFinder(int id, ImageFinderCallback imageFinderCallback)
    {
        mImageFinderCallback=imageFinderCallback;
        mId=id;
    }

    public ImageFinder(int id, String path, ImageFinderCallback imageFinderCallback)
    {
        mImageFinderCallback=imageFinderCallback;
        mPath=path;
        mId=id;
    }

    public void run()
    {
        setName("ImageFinder Thread");
        if(mId==ID_LOAD_FAVORITES)
            loadFavorites();
    }

    public void loadFavorites()
    {
        Globals.mDatabaseWrapper.loadFavoriteFolders();

        ArrayList<ImageAdapterItem> allImages=new ArrayList<>();
        ArrayList<FolderAdapterItem> allFolders=new ArrayList<>();
        if(mPath==null)
        {
            FolderScannerData fSD=Globals.mFolderScannerData;
            ArrayList<FolderAdapterItem> allAppearFolders=fSD.getFoldersSnapshot();
            for(FolderAdapterItem folderItem : allAppearFolders)
            {
                // The list is built from new FolderAdapterItem.getInstance results, not from the
                // snapshot objects themselves.
                if(MetadataManager.isFavoriteFolder(folderItem.mFolderPath))
                    allFolders.add(FolderAdapterItem.getInstance(folderItem.mFolderPath));
            }


            ArrayList<ImageAdapterItem> allImagesInRoot=fSD.getAllImages(true);
            for(ImageAdapterItem item : allImagesInRoot)
            {
                if(MetadataManager.isFavoriteImage(item.imagePath))
                    allImages.add(item);
            }
        }
        else
            allImages=Globals.mFolderScannerData.getImagesForFolder(mPath,true,true);

        // Runs on this worker thread, not the caller's; with a null callback the results are
        // thrown away.
        if(mImageFinderCallback!=null)
            mImageFinderCallback.onImagesAvailable(allFolders,allImages);
    }
}
