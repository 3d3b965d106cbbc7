/*
 * Base for the gallery's tab fragments. It holds a tab id and sends shared operations to either
 * the images view or the folders view, depending on mIsListOfImages: selection, counts, scroll
 * restore, column changes, menus and view-property storage. Subclasses supply the views by
 * overriding getListOfImagesView and getListOfFoldersView, which return null here, and fill in
 * no-op hooks such as invalidateUI and hideShowNoDataDueToFilterLayout. Methods without a null
 * check, such as getNumSelectedItems, need a subclass view to exist. Scroll restores are queued as
 * runnables on the view instead of being applied at once. mId is saved in onSaveInstanceState and
 * restored in onCreate.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;
import com.dordavio.quicksimplegallery.views.ListOfFoldersView;
import com.dordavio.quicksimplegallery.views.ListOfImagesView;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    /**
     * Set by subclasses. Every dual-mode method below branches on it to pick the images view or
     * the folders view.
     */
    public boolean mIsListOfImages = false;
    /**
     * Read by AllMediaFragment to pick the fast-scroller colour in the colorful theme.
     */
    public int mTabPosition = 0;
    /**
     * The tab identifier, stored in the saved bundle under BUNDLE_ID.
     */
    public int mId;
    public SwipeRefreshLayout mSwipeLayout;
    public static final String BUNDLE_ID = "id";

    public BaseFragment() {
        mId = TabsNavigationManager.TAB_FOLDERS;
    }

    public BaseFragment(int id) {
        mId = id;
    }

    public void selectOrDeselectAllItems(boolean pSelect) {
        if (mIsListOfImages) {
            getListOfImagesView().selectOrDeselectAllItems(pSelect);
        } else {
            // Folder selection is skipped when the long-pressed folder is the recycle bin; a null
            // long-pressed item still allows it.
            if ( Globals.mLongPressedFolderItem == null || !Globals.mLongPressedFolderItem.mIsRecycleBin )
                getListOfFoldersView().selectOrDeselectAllItems(pSelect);
        }
    }

    public int getNumSelectedItems()
    {
        if ( mIsListOfImages ) {
            return getListOfImagesView().getNumSelectedItems();
        }
        else
        {
            return getListOfFoldersView().getNumSelectedItems();
        }
    }

    /**
     * Returns 0 when the view or its item list is missing, so it works before the views exist.
     */
    public int getTotalNumItems()
    {
        if ( mIsListOfImages ) {
            if ( getListOfImagesView() == null )
                return 0;
            if ( getListOfImagesView().getItems() == null )
                return 0;
            return getListOfImagesView().getItems().size();
        }
        else
        {
            if ( getListOfFoldersView() == null )
                return 0;
            if ( getListOfFoldersView().getItems() == null )
                return 0;
            return getListOfFoldersView().getItems().size();
        }
    }

    /**
     * In folder mode, subtracts one only if at least one recycle bin entry is found; for example,
     * 5 folders including the recycle bin give 4. In images mode it equals getTotalNumItems.
     */
    public int getTotalNumItemsWithoutRecycleBin()
    {
        if ( mIsListOfImages ) {
            return getTotalNumItems();
        }
        else
        {
            if ( getListOfFoldersView() == null )
                return 0;
            if ( getListOfFoldersView().getItems() == null )
                return 0;
            boolean containsRecycleBin = false;
            // Raw cast of the view's item list to ArrayList<FolderAdapterItem> for the loop.
            ArrayList<FolderAdapterItem> items = (ArrayList)getListOfFoldersView().getItems();
            for ( FolderAdapterItem item : items )
            {
                if ( item.mIsRecycleBin ) {
                    containsRecycleBin = true;
                    break;
                }
            }

            return getListOfFoldersView().getItems().size() - (containsRecycleBin ? 1 : 0);
        }
    }

    /**
     * True when nothing is selected. In folder mode a missing folders view also counts as a reason
     * to cancel, but the images branch needs the view to exist.
     */
    public boolean shouldCancelActionMode()
    {
        if ( mIsListOfImages )
        {
            return getListOfImagesView().getNumSelectedItems() == 0;
        }
        else
        {
            if ( getListOfFoldersView() == null )
            {
                return true;
            }
            else {
                return getListOfFoldersView().getNumSelectedItems() == 0;
            }
        }
    }

    public ArrayList<?> getSelectedItems()
    {
        if ( mIsListOfImages )
        {
            return getListOfImagesView().getSelectedItems();
        }
        else
        {
            return getListOfFoldersView().getSelectedItems();
        }
    }

    public ArrayList<String> getSelectedFoldersPaths()
    {
        return getListOfFoldersView().getSelectedFoldersPaths();
    }

    public ArrayList<String> getSelectedImagesPaths()
    {
        return getListOfImagesView().getSelectedImagesPaths();
    }

    public ArrayList<ImageAdapterItem> getSelectedImages()
    {
        return getListOfImagesView().getSelectedImages();
    }

    public ArrayList<String> getAllImagesPaths()
    {
        return getListOfImagesView().getAllImagesPaths();
    }

    public float getImagesScrollPercentage()
    {
        if ( getListOfImagesView() == null )
            return 0.0f;
        return getListOfImagesView().getScrollPercentage();
    }

    /**
     * Returns scrolled pixels divided by the first child's height, which is a count of cells
     * rather than a percentage: scrollY 450 over cells of 150 gives 3.0. It needs at least one
     * child; a child height of 0 gives Infinity, or NaN when scrollY is also 0.
     */
    public float getFoldersScrollPercentage()
    {
        if ( getListOfFoldersView() == null )
            return 0.0f;

        float cellHeight = getListOfFoldersView().getChildAt(0).getHeight();
        float numPixelsScrolledDown = getListOfFoldersView().getScrollY();

        return numPixelsScrolledDown / cellHeight;
    }

    /**
     * The runnable looks up the images view again when it runs, so it acts on whichever view the
     * subclass returns at that time. Nothing is queued when there is no view.
     */
    public void fixScrollPercentageForImages(final float aPercentage)
    {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
               getListOfImagesView().fixScrollPercentage(aPercentage);
            }
        };

        if ( getListOfImagesView() == null )
            return;
        getListOfImagesView().mListOfRunnablesToRunOnDataSet.add(runnable);
    }

    /**
     * Restores an absolute pixel offset rather than a percentage, and has no null check, so an
     * images view must exist.
     */
    public void fixScrollForImages(final float aScrollPosition)
    {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getListOfImagesView().scrollTo(0, (int) aScrollPosition);
            }
        };

        getListOfImagesView().mListOfRunnablesToRunOnDataSet.add(runnable);
    }

    public void fixPercentageForFolders(final float aPercentage)
    {
        if ( getListOfFoldersView() == null )
            return;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getListOfFoldersView().fixScrollPercentage(aPercentage);
            }
        };
        getListOfFoldersView().mListOfRunnablesToRunOnDataSet.add(runnable);
    }

    /**
     * Only the folders painter is rebuilt here; image lists refresh through notifyChanges.
     */
    public void updateAfterSettingsChanged()
    {
        if ( getListOfFoldersView() != null )
        {
            getListOfFoldersView().setPainter(CommonFunctions.getFoldersPainter(getListOfFoldersView(),
                    getActivity()));
            getListOfFoldersView().notifyChanges();
        }
    }

    /**
     * Rebuilds the painter every time, so changed view properties or column counts take effect,
     * then notifies the view.
     */
    public void notifyChanges()
    {
        if ( mIsListOfImages ) {
            getListOfImagesView().setPainter(CommonFunctions.getImagesPainter(
                    getListOfImagesView(),
                    getViewPropertiesMode(),
                    getListOfImagesView().mFolderShowingImagesAdapterItem != null ?
                        getListOfImagesView().mFolderShowingImagesAdapterItem.mFolderPath : null, getActivity()));
            getListOfImagesView().notifyChanges();
            // The "no data due to filter" layout is shown only when the list is empty and some
            // filter is enabled. An empty list with no filter keeps it hidden.
            hideShowNoDataDueToFilterLayout(getListOfImagesView().mItems.size() == 0 &&
                    Globals.mMediaFilter.isAnyFilterEnabled());
        }
        else
        {
            // With no folders view there is nothing to refresh, and the message is hidden.
            if ( getListOfFoldersView() == null )
            {
                hideShowNoDataDueToFilterLayout(false);
                return;
            }

            getListOfFoldersView().setPainter(CommonFunctions.getFoldersPainter(getListOfFoldersView(), getActivity()));
            getListOfFoldersView().notifyChanges();
            hideShowNoDataDueToFilterLayout(getListOfFoldersView().mItems.size() == 0 &&
                    Globals.mMediaFilter.isAnyFilterEnabled());
        }
    }
    /**
     * Does nothing for folder lists. Properties are keyed by view-properties mode plus the shown
     * folder's path, which is null for cross-folder lists, and ascending is stored as 1 or 0.
     */
    public void saveViewProperties(int pSortingType, boolean pSortIsAscending, int pListType, boolean pGroupingEnabled, int pGroupType )
    {
        if ( !mIsListOfImages )
            return;
        Globals.mDatabaseWrapper.saveOrUpdateViewPropertiesForImageFolder(getViewPropertiesMode(),
                getListOfImagesView().mFolderShowingImagesAdapterItem != null ?
                getListOfImagesView().mFolderShowingImagesAdapterItem.mFolderPath : null,
                pSortingType, pSortIsAscending ? 1 : 0, pListType, pGroupingEnabled, pGroupType);

    }
    /**
     * Uses the same mode and folder-path key as saveViewProperties, so a load finds what was
     * saved. It returns null for folder lists.
     */
    public DatabaseCreator.TableViewProperties getViewProperties()
    {
        if ( !mIsListOfImages )
            return null;


        return Globals.mDatabaseWrapper.loadViewProperties(getViewPropertiesMode(),
                getListOfImagesView().mFolderShowingImagesAdapterItem != null ?
                        getListOfImagesView().mFolderShowingImagesAdapterItem.mFolderPath : null);
    }

    public void processSingleTapUpOnFolder(FolderAdapterItem aFolderAdapterItem)
    {

    }

    /**
     * Default mode for a single folder's images; AllMediaFragment overrides it per tab.
     */
    public int getViewPropertiesMode()
    {
        return Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER;
    }

    public void processClickOnHomeArrow()
    {
        if ( getActivity() != null )
            getActivity().finish();
    }

    public void fillSettings()
    {

    }

    public String getCurrentFolder()
    {
        return null;
    }

    public ArrayList<ImageAdapterItem> getListOfImages()
    {
        return null;
    }

    public ListOfFoldersView getListOfFoldersView()
    {
        return null;
    }

    public ListOfImagesView getListOfImagesView()
    {
        return null;
    }

    public void invalidateUI()
    {
    }

    /**
     * Column changes only work with a grid painter; otherwise a toast explains why and nothing
     * changes. notifyChanges then refreshes whichever view mIsListOfImages selects, and
     * invalidateUI redraws.
     */
    public void increaseFoldersColumnCount()
    {
        ListOfFoldersView listView = getListOfFoldersView();
        if ( listView == null )
            return;

        if ( !listView.getPainter().isGridPainter() ) {
            Toast.makeText(getActivity(), R.string.listOfImages_canNotIncreaseDecreaseColumnCount, Toast.LENGTH_LONG).show();
            return;
        }

        listView.updateNumberOfColumns(2.0, 1.0);
        notifyChanges();
        invalidateUI();
    }

    public void decreaseFoldersColumnCount()
    {
        ListOfFoldersView listView = getListOfFoldersView();
        if ( listView == null )
            return;

        if ( !listView.getPainter().isGridPainter() ) {
            Toast.makeText(getActivity(), R.string.listOfImages_canNotIncreaseDecreaseColumnCount, Toast.LENGTH_LONG).show();
            return;
        }

        // Same call as increasing, with the two arguments swapped.
        listView.updateNumberOfColumns(1.0, 2.0);
        notifyChanges();
        invalidateUI();
    }

    public void increaseImagesColumnCount()
    {
        ListOfImagesView listView = getListOfImagesView();
        if ( listView == null )
            return;

        if ( !listView.getPainter().isGridPainter() ) {
            Toast.makeText(getActivity(), R.string.listOfImages_canNotIncreaseDecreaseColumnCount, Toast.LENGTH_LONG).show();
            return;
        }

        listView.updateNumberOfColumns(2.0, 1.0);
        notifyChanges();
        invalidateUI();
    }

    public void decreaseImagesColumnCount()
    {
        ListOfImagesView listView = getListOfImagesView();
        if ( listView == null )
            return;

        if ( !listView.getPainter().isGridPainter() ) {
            Toast.makeText(getActivity(), R.string.listOfImages_canNotIncreaseDecreaseColumnCount, Toast.LENGTH_LONG).show();
            return;
        }

        listView.updateNumberOfColumns(1.0, 2.0);
        notifyChanges();
        invalidateUI();
    }

    public CustomOrderMenu getBottomOptionsMenu(boolean pIsRecycleBin)
    {
        // The recycle-bin flag only matters for image lists; folder lists always get the standard
        // folders menu.
        if ( mIsListOfImages ) {
            return pIsRecycleBin ?
                    CustomMenuManager.createRecycleBinImagesBottomMenu(0) : CustomMenuManager.getImagesBottomMenu();
        }
        else {
            return CustomMenuManager.getFoldersBottomMenu();
        }
    }

    public CustomOrderMenu getTopOptionsMenu(boolean pIsRecycleBin)
    {
        if ( mIsListOfImages ) {
            return pIsRecycleBin ?
                    CustomMenuManager.createRecycleBinImagesTopMenu(0) : CustomMenuManager.getImagesTopMenu();
        }
        else {
            return CustomMenuManager.getFoldersTopMenu();
        }
    }

    public void hideShowNoDataDueToFilterLayout(boolean pIsVisible)
    {
    }

    public CustomOrderMenu getIconsForOptionsMenuSpaceNavigation(boolean pHasSelectedItemsWithPositiveNumberOfImages)
    {
        if ( mIsListOfImages )
            return CustomMenuManager.getImageIconsForSpaceNavigation(pHasSelectedItemsWithPositiveNumberOfImages);
        else
            return CustomMenuManager.getFolderIconsForSpaceNavigation();
    }

    public CustomOrderMenu getMenuItemsForOptionsMenuSpaceNavigation(boolean pHasSelectedItemsWithPositiveNumberOfImages)
    {
        if ( mIsListOfImages )
            return CustomMenuManager.getImageMenuItemsForSpaceNavigation(pHasSelectedItemsWithPositiveNumberOfImages);
        else return CustomMenuManager.getFolderMenuItemsForSpaceNavigation();
    }

    public CustomOrderMenuItem getFABMenuItem()
    {
        if (mIsListOfImages)
            return CustomMenuManager.getImagesFABForSpaceNavigation();
        else
            return CustomMenuManager.getFoldersFABForSpaceNavigation();
    }


    /**
     * These two always return opposite values, so exactly one kind of item can be selected.
     */
    public boolean maySelectImages()
    {
        return mIsListOfImages == true;
    }

    public boolean maySelectFolders()
    {
        return mIsListOfImages == false;
    }

    public void onFragmentActivated()
    {
    }

    public String getPainterTitle() {
        return "";
    }

    /**
     * Needs a layout containing swipeContainer. In any host other than MainFragmentActivity the
     * pull gesture triggers nothing from this listener. The spinner colours follow the current
     * theme.
     */
    void setupPullToRefresh( View pHostView)
    {
        mSwipeLayout = pHostView.findViewById(R.id.swipeContainer);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh itself is handled by the main activity
                FragmentActivity activity =  getActivity();
                if (activity instanceof MainFragmentActivity) {
                    MainFragmentActivity mainFragmentActivity =
                            (MainFragmentActivity) activity;
                    mainFragmentActivity.onSwipeRefresh();
                }
            }
        });

        mSwipeLayout.setColorSchemeColors(ThemeManager.getAccentColor(getActivity()));
        mSwipeLayout.setProgressBackgroundColorSchemeColor(Globals.mThemeItems.getListBackgroundColor(getActivity()));
    }

    /**
     * Collects the image paths of every selected folder while holding the scanner data's mutex.
     * Non-folder selections are skipped, so in images mode the result is empty. An empty selection
     * also gives an empty list, and a path is added once for each selected folder that holds it.
     */
    public ArrayList<String> getImagesPathsForSelectedFolders()
    {
        ArrayList<String> pathsOfImages = new ArrayList<>();

        synchronized (Globals.mFolderScannerData.mutex) {
            // loop over selected items and add the paths of the images in the folder
            ArrayList<?> selectedItems = getSelectedItems();
            if (selectedItems.size() != 0) {
                for (Object object : selectedItems) {
                    if ( object instanceof  FolderAdapterItem) {
                        FolderAdapterItem folderAdapterItem = (FolderAdapterItem) object;
                        //loop over images in folder and add path
                        for (ImageAdapterItem imageAdapterItem : folderAdapterItem.mImages) {
                            pathsOfImages.add(imageAdapterItem.imagePath);
                        }
                    }
                }
            }
        }

        return pathsOfImages;
    }

    /**
     * Folder style and sort getters read the global settings; subclasses can override them.
     */
    public int getFolderViewStyle()
    {
        return Globals.foldersViewStyle;
    }

    public int getFolderSortType()
    {
        return Globals.foldersSortType;
    }

    public boolean getIsSortingAscending()
    {
        return Globals.foldersSortIsAscending;
    }

    /**
     * Works only for image lists and only when the painter has a draw item for that index.
     */
    public void makeItemVisible(int aItemNumber){
        if ( !mIsListOfImages )
            return;

        ListOfImagesView listView = getListOfImagesView();
        if ( listView == null )
            return;

        DrawItem drawItem = listView.getPainter().getNthImageDrawItem(aItemNumber);
        if ( drawItem == null )
            return;

        int currentScrollPosition = listView.getScrollY();
        int bottomPosition = currentScrollPosition + listView.getHeight();
        int imageTop = drawItem.bounds.top;
        int imageBottom = drawItem.bounds.bottom;
        // scroll to the item unless it is already fully visible
        if ( imageTop <= currentScrollPosition || imageTop >= bottomPosition ||
                imageBottom <= currentScrollPosition || imageBottom >= bottomPosition )
            listView.scrollTo(0,imageTop);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the tab id so that onCreate can restore it if the fragment is recreated from this
        // bundle.
        outState.putInt(BUNDLE_ID, mId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mId = savedInstanceState.getInt(BUNDLE_ID);
        }
    }

    void setupClearFilterTextView(View hostView)
    {
        TextView clearFilterTextView = hostView.findViewById(R.id.changeFilterTextView);
        // OR-ing in the underline flag keeps the text view's existing paint flags.
        clearFilterTextView.setPaintFlags(clearFilterTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        clearFilterTextView.setOnClickListener(v -> {
            // Opens the filter only when the host is MainFragmentActivity; any other host ignores
            // the click.
            FragmentActivity activity = getActivity();
            if ( activity instanceof MainFragmentActivity )
            {
                ((MainFragmentActivity)activity).showFilter();
            }
        });
    }
}
