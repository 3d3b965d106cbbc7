/*
 * Shows one tab's flat grid of media gathered from every scanned folder. The tab id picks what is
 * listed: all media, only photos (isVideo == 0), only videos (isVideo == 1), or, for the favorites
 * tab, nothing from the scanner. onCreateView builds the ListOfImagesView and its painter.
 * onResume registers a local broadcast receiver and rebuilds the list, and onPause unregisters it,
 * so updates only arrive while the fragment is resumed. Loaded bitmaps only cause a redraw, while
 * folder scans and locked-folder changes rebuild the items through setImages and then run
 * BaseFragment.notifyChanges.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.views.ListOfImagesView;
import com.dordavio.quicksimplegallery.views.MyViewForGrid;

import java.util.ArrayList;

public class AllMediaFragment extends BaseFragment {
    private ListOfImagesView mListOfImagesView = null;
    private BroadcastReceiver mBroadcastReceiver;
    RelativeLayout mNoImagesDueToFilterRelativeLayout;

    /**
     * The no-argument form leaves mId at BaseFragment's default of TAB_FOLDERS, and onCreate
     * replaces it only if a saved bundle holds an id.
     */
    public AllMediaFragment() {
    }

    public AllMediaFragment(int id) {
        super(id);
        // The fragment object, with its mId, is retained when the activity is recreated; its views
        // are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View hostView = layoutInflater.inflate(R.layout.all_media_fragment, container, false);
        setupPullToRefresh(hostView);

        mListOfImagesView = hostView.findViewById(R.id.listOfImagesView);
        mNoImagesDueToFilterRelativeLayout = hostView.findViewById(R.id.noImagesDueToFilterRelativeLayout);
        MyViewForGrid gridView = new MyViewForGrid(getActivity(), 0);
        mListOfImagesView.addView(gridView);
        // View type and painter both come from getViewPropertiesMode(), which maps mId to a
        // view-properties type. The painter gets a null folder path because this list spans all
        // folders.
        mListOfImagesView.setViewType(getViewPropertiesMode());
        mListOfImagesView.setPainter(CommonFunctions.getImagesPainter(mListOfImagesView, getViewPropertiesMode(),
                null, getActivity()));
        // theme 4 is the colorful theme
        mListOfImagesView.setFastScrollerColor(Globals.theme == ThemeManager.THEME_BLACK_COLORFUL ?
                ThemeManager.getColorForColorfulTheme(getActivity(), mTabPosition) : ThemeManager.getAccentColor(getActivity()));
        mListOfImagesView.mUseTopAlbumCover = true;
        // Makes BaseFragment's shared selection, menu and notifyChanges logic use the images view
        // instead of the folders view.
        mIsListOfImages = true;

        setupClearFilterTextView(hostView);
        return hostView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerBroadcastReceivers();
        // Rebuilds on every resume because broadcasts sent while paused were not received.
        onFoldersScanned();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A new receiver is created on each resume, so each pause must remove the one from the
        // matching resume, or stale receivers would keep calling into this fragment.
        try {
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).unregisterReceiver(mBroadcastReceiver);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void registerBroadcastReceivers()
    {
        // set up broadcast receiver for loaded bitmaps, scanned folders and changes of locked folders
        IntentFilter intentFilter = new IntentFilter("com.dordavio.quicksimplegallery.bitmapLoaded");
        intentFilter.addAction("com.dordavio.quicksimplegallery.foldersScanned");
        intentFilter.addAction("com.dordavio.quicksimplegallery.lockedFoldersChanged");
        // Replaces the field, so only the latest receiver can be unregistered in onPause.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){
                //called when a  broadcast is received
                if ( intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    switch (action) {
                        case "com.dordavio.quicksimplegallery.bitmapLoaded":
                            // Only bitmaps changed, not the item list, so a redraw is enough.
                            invalidateUI();
                            break;
                        case "com.dordavio.quicksimplegallery.foldersScanned":
                            onFoldersScanned();
                            break;
                        case "com.dordavio.quicksimplegallery.lockedFoldersChanged":
                            // A change to locked folders can change what the scanner returns, so
                            // the list is rebuilt, the same as after a scan.
                            setImages();
                            notifyChanges();
                            break;
                    }
                }
            }
        };

        // Each fragment registers for some broadcast
        Context applicationContext = Globals.mApplicationContext;
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void onFoldersScanned()
    {
        setImages();
        notifyChanges();
    }

    @Override
    public void invalidateUI()
    {
        mListOfImagesView.invalidate();
    }

    /**
     * Rebuilds mItems from scratch. On every tab except favorites it copies the scanner's items
     * under Globals.mItemsMutex, dropping those the media filter rejects and those not matching
     * the tab. It then clears the shown folder, queues a scroll restore and notifies the view. On
     * the favorites tab the list stays empty here.
     */
    private void setImages()
    {
        // Read before the list is replaced so the same pixel offset can be restored afterwards;
        // for example, 1200 is queued as scrollTo(0, 1200).
        float scrollY = mListOfImagesView.getScrollY();
        mListOfImagesView.mItems = new ArrayList<>();

        if ( mId != TabsNavigationManager.TAB_FAVORITES ) {
            ArrayList<ImageAdapterItem> allImages = Globals.mFolderScannerData.getAllImages(true);
            //now filter images
            synchronized (Globals.mItemsMutex) {
                for (ImageAdapterItem imageAdapterItem : allImages) {
                    if (Globals.mMediaFilter.filterOutItem(imageAdapterItem))
                        continue;
                    if ( mId == TabsNavigationManager.TAB_ALL_MEDIA ) {
                        mListOfImagesView.mItems.add(imageAdapterItem);
                    }
                    else if ( mId == TabsNavigationManager.TAB_PHOTOS ) {
                        // isVideo must be exactly 0 or 1. Any other value is left out of both the
                        // photos and videos tabs but kept on the all-media tab.
                        if ( imageAdapterItem.isVideo == 0 )
                            mListOfImagesView.mItems.add(imageAdapterItem);
                    }
                    else if ( mId == TabsNavigationManager.TAB_VIDEOS ) {
                        if ( imageAdapterItem.isVideo == 1 )
                            mListOfImagesView.mItems.add(imageAdapterItem);
                    }
                }
            }
        }
        // A null folder makes the painter and the saved view properties use a null folder path.
        mListOfImagesView.mFolderShowingImagesAdapterItem = null;
        // Queued on the view rather than scrolled now, so the offset is applied once the view
        // takes the new data.
        fixScrollForImages(scrollY);
        mListOfImagesView.notifyChanges();

    }

    @Override
    public int getViewPropertiesMode()
    {
        switch(mId)
        {
            case TabsNavigationManager.TAB_PHOTOS:
                return Globals.VIEW_PROPERTIES_TYPE_PHOTOS;
            case TabsNavigationManager.TAB_VIDEOS:
                return Globals.VIEW_PROPERTIES_TYPE_VIDEOS;
            case TabsNavigationManager.TAB_ALL_MEDIA:
                return Globals.VIEW_PROPERTIES_TYPE_MEDIA_ALL;
            case TabsNavigationManager.TAB_FAVORITES:
                return Globals.VIEW_PROPERTIES_TYPE_FAVORITES;
        }

        // An id matching none of the cases falls back to the all-media type.
        return Globals.VIEW_PROPERTIES_TYPE_MEDIA_ALL;
    }

    @Override
    public ArrayList<ImageAdapterItem> getListOfImages()
    {
        return mListOfImagesView.mItems;
    }

    @Override
    public ListOfImagesView getListOfImagesView()
    {
        return mListOfImagesView;
    }

    @Override
    public String getPainterTitle() {
        if ( mId == TabsNavigationManager.TAB_ALL_MEDIA )
        {
            return CommonFunctions.getString(R.string.general_allMedia);
        }
        else if ( mId == TabsNavigationManager.TAB_PHOTOS )
        {
            return CommonFunctions.getString(R.string.general_allPhotos);
        }
        else if ( mId == TabsNavigationManager.TAB_VIDEOS )
        {
            return CommonFunctions.getString(R.string.general_allVideos);
        }
        else if ( mId == TabsNavigationManager.TAB_FAVORITES )
        {
            return CommonFunctions.getString(R.string.general_favorites);
        }

        // An unknown tab id gives an empty title.
        return "";
    }

    @Override
    public void onFragmentActivated()
    {
        getActivity().setTitle(getPainterTitle());
    }

    @Override
    public void hideShowNoDataDueToFilterLayout(boolean pIsVisible)
    {
        // GONE rather than INVISIBLE, so the hidden message takes no layout space.
        mNoImagesDueToFilterRelativeLayout.setVisibility(pIsVisible ? View.VISIBLE : View.GONE);
    }
}
