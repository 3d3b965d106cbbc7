/*
 * A folders tab that swaps between two views in one layout: a list of folders and the media of one
 * chosen folder, with mIsListOfImages marking which one is showing. onResume registers a local
 * broadcast receiver and reloads everything from Globals.mFolderScannerData, and onPause
 * unregisters it again. A folder tap goes through a PIN or pattern check when the folder is
 * locked, then switchToImages fills and shows the image view at that folder's saved scroll
 * position. switchToFolders saves that position and shows the folder list again, and both back and
 * the home arrow use it. The tab id mId picks the title and whether images, videos or both are
 * listed.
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
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ScrollPositionManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.views.ListOfFoldersView;
import com.dordavio.quicksimplegallery.views.ListOfImagesView;
import com.dordavio.quicksimplegallery.views.MyViewForGrid;

import java.util.ArrayList;

public class FoldersFragment extends BaseFragment {
  private BroadcastReceiver mBroadcastReceiver;
  private ListOfFoldersView mListOfFolders = null;
  private ListOfImagesView mListOfImagesView = null;
  RelativeLayout mNoImagesDueToFilterRelativeLayout;

  /**
   * The framework needs this constructor to re-create the fragment; unlike the other one it hands
   * no tab id to BaseFragment.
   */
  public FoldersFragment() {

  }

  /**
   * The id is stored by BaseFragment as mId and decides which kinds of media this tab lists.
   */
  public FoldersFragment(int theId) {
    super(theId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View aView = inflater.inflate(R.layout.folders_fragment, container, false);
    setupPullToRefresh(aView);

    mListOfFolders = aView.findViewById(R.id.listOfFoldersView);

    mNoImagesDueToFilterRelativeLayout = aView.findViewById(R.id.noImagesDueToFilterRelativeLayout);

    // Must follow the lookup of mListOfFolders above, since it sets the title on that view.
    setListOfFoldersTitle();

    MyViewForGrid myViewForGrid = new MyViewForGrid(getActivity(), 0);
    mListOfFolders.addView(myViewForGrid);
    mListOfFolders.mUseTopAlbumCover = true;

    mListOfFolders.setPainter(CommonFunctions.getFoldersPainter(mListOfFolders, getActivity()));

    // The colorful theme gives each tab its own color from its position, and every other theme
    // uses the shared accent color.
    int aColor;

    // theme 4 is the colorful theme
    if (Globals.theme == ThemeManager.THEME_BLACK_COLORFUL) {
      aColor = ThemeManager.getColorForColorfulTheme(getActivity(), mTabPosition);
    } else {
      aColor = ThemeManager.getAccentColor(getActivity());
    }
    mListOfFolders.setFastScrollerColor(aColor);

    mListOfImagesView = aView.findViewById(R.id.listOfImagesView);
    mListOfImagesView.setViewType(Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER);
    mListOfImagesView.mUseTopAlbumCover = true;

    MyViewForGrid aMyViewForGrid = new MyViewForGrid(getActivity(), 0);
    mListOfImagesView.addView(aMyViewForGrid);
    mListOfImagesView.setPainter(CommonFunctions.getImagesPainter(mListOfImagesView, Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER, null, getActivity()));

    // The same colour choice is repeated for the images view's fast scroller.
    if (Globals.theme == ThemeManager.THEME_BLACK_COLORFUL) {
      aColor = ThemeManager.getColorForColorfulTheme(getActivity(), mTabPosition);
    } else {
      aColor = ThemeManager.getAccentColor(getActivity());
    }
    mListOfImagesView.setFastScrollerColor(aColor);

    // On every scroll, the list's vertical offset is passed to MainFragmentActivity; other host
    // activities are ignored.
    mListOfFolders.setOnScrollChangedListener((l, t, oldl, oldt) -> {
      if (getActivity() instanceof MainFragmentActivity) {
        ((MainFragmentActivity) getActivity()).enableDisableSwipeLayout(mListOfFolders.getScrollY());
      }
    });

    mListOfImagesView.setOnScrollChangedListener((l, t, oldl, oldt) -> {
      if (getActivity() instanceof MainFragmentActivity) {
        ((MainFragmentActivity) getActivity()).enableDisableSwipeLayout(mListOfImagesView.getScrollY());
      }
    });

    setupClearFilterTextView(aView);

    return aView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is unregistered while paused, so reloading here picks up any scan that finished
    // in the meantime.
    registerBroadcastReceivers();
    onFoldersScanned();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any failure while unregistering is printed and swallowed, so pausing always completes.
    try {
      LocalBroadcastManager.getInstance (Globals.mApplicationContext).unregisterReceiver (mBroadcastReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Separate checks, so an mId that matches none of the three tabs leaves the title unset.
   */
  public void setListOfFoldersTitle() {
    if (mId == TabsNavigationManager.TAB_FOLDERS) {
      mListOfFolders.setTitle(CommonFunctions.getString(R.string.topHero_folders));
    }
    if (mId == TabsNavigationManager.TAB_VIDEO_FOLDERS) {
      mListOfFolders.setTitle(CommonFunctions.getString(R.string.general_videoFolders));
    }

    if (mId == TabsNavigationManager.TAB_IMAGE_FOLDERS) {
      mListOfFolders.setTitle(CommonFunctions.getString(R.string.general_imageFolders));
    }
  }

  public ListOfFoldersView getListOfFolders() {
    return mListOfFolders;
  }

  private void setFoldersViewItems(ArrayList<FolderAdapterItem> theFolders) {

    // The flags follow the tab type: images are shown for the image-folders and all-folders tabs,
    // and videos for the video-folders and all-folders tabs. For example, TAB_VIDEO_FOLDERS passes
    // false, true.
    mListOfFolders.setFoldersViewItems(theFolders, (mId == TabsNavigationManager.TAB_IMAGE_FOLDERS || mId == TabsNavigationManager.TAB_FOLDERS), (mId == TabsNavigationManager.TAB_VIDEO_FOLDERS || mId == TabsNavigationManager.TAB_FOLDERS), false);
    mListOfFolders.notifyChanges();
  }

  private void registerBroadcastReceivers() {
    // A new receiver is built on each resume and replaces the one unregistered in onPause.
    IntentFilter aIntentFilter = new IntentFilter ("com.dordavio.quicksimplegallery.bitmapLoaded");
    aIntentFilter.addAction("com.dordavio.quicksimplegallery.foldersScanned");
    aIntentFilter.addAction("com.dordavio.quicksimplegallery.lockedFoldersChanged");

    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Intents with no action are ignored, since the switch below needs an action.
        if (intent == null || intent.getAction() == null) {
          return;
        }
        // A completed scan reloads the data, a loaded bitmap only repaints, and a locked-folder
        // change only notifies the views.
        switch (intent.getAction()) {
          case "com.dordavio.quicksimplegallery.foldersScanned": {
            onFoldersScanned();
            break;
          }
          case "com.dordavio.quicksimplegallery.bitmapLoaded": {
            invalidateUI();
            break;
          }
          case "com.dordavio.quicksimplegallery.lockedFoldersChanged": {
            notifyChanges();
            break;
          }
        }
      }
    };

    LocalBroadcastManager.getInstance(Globals.mApplicationContext).registerReceiver (mBroadcastReceiver, aIntentFilter);
  }

  @Override
  public void invalidateUI() {
    // Only the view currently shown is repainted.
    if (mIsListOfImages) {
      mListOfImagesView.invalidate();
    } else {
      mListOfFolders.invalidate();
    }
  }

  public void onFoldersScanned() {
    // Folders are set first and then the open folder's images, before one notification. The
    // activity then refreshes its action-mode title and state, since the selection may refer to
    // items that changed.
    setFoldersViewItems(Globals.mFolderScannerData.getFoldersSnapshot());
    setImageViewItems();
    notifyChanges();

    if (getActivity() instanceof MainFragmentActivity) {
      ((MainFragmentActivity) getActivity()).updateActionModeTitle();
      ((MainFragmentActivity) getActivity()).checkIfNeedToDisableActionMode();
    }
  }

  @Override
  public void processSingleTapUpOnFolder(FolderAdapterItem theFolder) {
    FolderAdapterItem aFolderAdapterItem = theFolder;

    if (aFolderAdapterItem == null) {
      return;
    }

    // Locked folders are matched by path. The folder opens only after a correct PIN or pattern,
    // and cancelling leaves the folder list showing.
    if (Globals.mLockedFolders.contains(aFolderAdapterItem.mFolderPath)) {
      PinPatternDialogFragment aPinPatternDialogFragment = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);
      aPinPatternDialogFragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
        @Override
        public void onPinPatternCorrect() {
          switchToImages(aFolderAdapterItem);
        }

        @Override
        public void onDialogCanceled() {
        }
      });
      aPinPatternDialogFragment.show(getActivity().getSupportFragmentManager(),"pinPatternDialog");
    } else {
      switchToImages(aFolderAdapterItem);
    }
  }

  void setImageViewItems() {
    // Does nothing while no folder is open. Otherwise it uses the same image and video flags as
    // the folder list, and the result goes through the media filter, so mItems can hold fewer
    // entries than the folder.
    if (mListOfImagesView.mFolderShowingImagesAdapterItem != null) {
      ArrayList<ImageAdapterItem> aListOfImages = Globals.mFolderScannerData.getImagesForFolder(mListOfImagesView.mFolderShowingImagesAdapterItem.mFolderPath, (mId == TabsNavigationManager.TAB_IMAGE_FOLDERS || mId == TabsNavigationManager.TAB_FOLDERS), (mId == TabsNavigationManager.TAB_VIDEO_FOLDERS || mId == TabsNavigationManager.TAB_FOLDERS));
      mListOfImagesView.mItems = Globals.mMediaFilter.filterArrayListIfNeeded(aListOfImages);
    }
  }

  public void switchToImages(FolderAdapterItem theButtonFolder) {
    FolderAdapterItem aButtonFolder = theButtonFolder;
    if (aButtonFolder == null) {
      return;
    }
    int aScrollY = mListOfImagesView.getScrollY();

    // The folder item must be set before setImageViewItems, which returns early while it is null.
    mIsListOfImages = true;
    mListOfImagesView.mFolderShowingImagesAdapterItem = aButtonFolder;
    setImageViewItems();
    fixScrollForImages(aButtonFolder);
    // The painter is rebuilt for this folder's path and the current view-properties mode.
    mListOfImagesView.setPainter(CommonFunctions.getImagesPainter(mListOfImagesView, getViewPropertiesMode(), mListOfImagesView.mFolderShowingImagesAdapterItem != null ? mListOfImagesView.mFolderShowingImagesAdapterItem.mFolderPath : null, getActivity()));

    mListOfImagesView.notifyChanges();

    mListOfImagesView.setVisibility(View.VISIBLE);
    mListOfFolders.setVisibility(View.GONE);
    // The options menu and the bottom toolbar are refreshed because their state depends on which
    // view is showing.
    requireActivity().invalidateOptionsMenu();
    setTitle();

    Intent aIntent = new Intent ("com.dordavio.quicksimplegallery.fixBottomToolbarVisibility");
    LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(aIntent);
  }

  void fixScrollForImages(FolderAdapterItem theAdapterItem) {
    FolderAdapterItem aFolderAdapterItem = theAdapterItem;

    // The scroll offset saved for this folder path when it was last left is restored through
    // BaseFragment's int overload.
    int aScrollPosition = ScrollPositionManager.getScrollPosition(aFolderAdapterItem.mFolderPath);

    fixScrollForImages(aScrollPosition);
  }

  private void switchToFolders() {
    if (mListOfImagesView.mFolderShowingImagesAdapterItem != null) {
      // The position is saved before the folder item is cleared below, because the path comes from
      // that item.
      ScrollPositionManager.setScrollPosition(mListOfImagesView.mFolderShowingImagesAdapterItem.mFolderPath, mListOfImagesView.getScrollY());
    }

    mIsListOfImages = false;

    mListOfImagesView.mFolderShowingImagesAdapterItem = null;
    mListOfImagesView.setVisibility(View.GONE);
    mListOfFolders.setVisibility(View.VISIBLE);
    requireActivity().invalidateOptionsMenu();
    setTitle();

    Intent aIntent = new Intent ("com.dordavio.quicksimplegallery.fixBottomToolbarVisibility");
    LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(aIntent);
  }

  /**
   * Returns true when back was used to leave the image view, and false to let the caller handle
   * it.
   */
  public boolean onBackPressed() {
    if (mIsListOfImages) {
      switchToFolders();
      return true;
    }
    return false;
  }

  public String getFolderPathOfImages() {
    if (mListOfImagesView != null && mListOfImagesView.mFolderShowingImagesAdapterItem != null) {
      return mListOfImagesView.mFolderShowingImagesAdapterItem.mFolderPath;
    } else {
      return null;
    }
  }

  @Override
  public void processClickOnHomeArrow() {
    if (mIsListOfImages) {
      switchToFolders();
    } else {
      super.processClickOnHomeArrow();
    }
  }

  @Override
  public ListOfFoldersView getListOfFoldersView() {
    return mListOfFolders;
  }

  @Override
  public ListOfImagesView getListOfImagesView() {
    return mListOfImagesView;
  }

  /**
   * Returns the image view's items even while the folder list is showing.
   */
  @Override
  public ArrayList<ImageAdapterItem> getListOfImages() {
    return mListOfImagesView.mItems;
  }

  @Override
  public String getCurrentFolder() {
    // Returns null while the folder list is showing, even if a folder item is still set.
    if (mIsListOfImages && mListOfImagesView.mFolderShowingImagesAdapterItem != null) {
      return mListOfImagesView.mFolderShowingImagesAdapterItem.mFolderPath;
    }

    return null;
  }

  /**
   * Only the first selected item is checked; an empty selection or a first item that is not a
   * folder gives false.
   */
  public boolean isFirstSelectedItemRecycleBin() {
    ArrayList aList = getSelectedItems();
    boolean aIsRecycle = false;

    if (aList.size() != 0 && aList.get(0) instanceof FolderAdapterItem) {
      aIsRecycle = ((FolderAdapterItem) aList.get(0)).mIsRecycleBin;
    }

    return aIsRecycle;
  }

  void setTitle() {
    if (getActivity() instanceof MainFragmentActivity) {
      if (mIsListOfImages) {
        if (mListOfImagesView.mFolderShowingImagesAdapterItem != null) {
          // For a folder titled "Holiday" with 12 items left after filtering, the title reads
          // "Holiday (12)".
          String aTitle = mListOfImagesView.mFolderShowingImagesAdapterItem.getTitle();
          ((MainFragmentActivity)getActivity()).setTitle(aTitle + " (" + mListOfImagesView.mItems.size() + ")");
        }
      } else {
        ((MainFragmentActivity) getActivity()).setTitle(R.string.general_folders);
      }
    }
  }

  @Override
  public void onFragmentActivated() {
    setTitle();
  }

  @Override
  public void hideShowNoDataDueToFilterLayout(boolean theIsVisible) {
    mNoImagesDueToFilterRelativeLayout.setVisibility(theIsVisible?View.VISIBLE:View.GONE);
  }

  @Override
  public ArrayList<String> getSelectedImagesPaths() {
    // In the image view this gives the selected images' paths, and otherwise the image paths of
    // the selected folders.
    if (mIsListOfImages) {
      return getListOfImagesView().getSelectedImagesPaths();
    }
    return getImagesPathsForSelectedFolders();
  }
}
