/*
 * Builds the ordered list of gallery navigation tabs, maps between list positions, tab ids and
 * bottom-navigation menu ids, and creates a new fragment for a chosen position. The list is built
 * lazily: the first getTabs call allocates it and runs init, and every lookup goes through
 * getTabs, so callers need no setup. The order is folders, then either photos and videos or a
 * single all-media tab, then the explorer tab unless AppVersionsManager.isGallery() returns true.
 */
package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.AllMediaFragment;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.FoldersFragment;
import com.dordavio.quicksimplegallery.fragments.NestedFoldersFragment;
import com.dordavio.quicksimplegallery.fragments.PremiumFragment;

import java.util.ArrayList;

public class TabsNavigationManager {
    /**
     * Tab ids are not list positions; a tab's position depends on which tabs were added. For
     * example, with photos and videos separated, TAB_VIDEOS (4) sits at position 2.
     */
    public static final int TAB_ALL_MEDIA = 0;
    public static final int TAB_FOLDERS = 2;
    public static final int TAB_PHOTOS = 1;
    public static final int TAB_NESTED_FOLDERS = 3;
    public static final int TAB_VIDEOS = 4;
    public static final int TAB_LAST_USED = 5;
    public static final int TAB_BUY_PREMIUM = 6;
    private ArrayList<NavigationTabItem> mTabs = null;

    /**
     * Returns a new manager on each call, so each caller builds and holds its own tab list.
     */
    public static TabsNavigationManager getInstance() {
        return new TabsNavigationManager();
    }

    public void init() {
        initEssentialAndEliteGallery();
    }

    /**
     * Expects mTabs to be allocated already, which getTabs does before calling init.
     */
    public void initEssentialAndEliteGallery() {
        // Clearing first means a rebuild replaces the tabs instead of appending duplicates.
        mTabs.clear();

        addTabItem(new NavigationTabItem(TAB_FOLDERS, CommonFunctions.getString(R.string.tabs_folders), R.id.foldersMenuItem, R.raw.svg_folder));

        if (Globals.mSeparateAllPhotosAndVideos) {
            addTabItem(new NavigationTabItem(TAB_PHOTOS, CommonFunctions.getString(R.string.tabs_photos), R.id.allPhotos, R.raw.svg_all_media));
            addTabItem(new NavigationTabItem(TAB_VIDEOS, CommonFunctions.getString(R.string.tabs_videos), R.id.allVideos, R.raw.svg_all_media));
        } else {
            addTabItem(new NavigationTabItem(TAB_ALL_MEDIA, CommonFunctions.getString(R.string.tabs_allMedia), R.id.allMediaMenuItem, R.raw.svg_all_media));
        }

        if (!AppVersionsManager.isGallery()) {
            addTabItem(new NavigationTabItem(TAB_NESTED_FOLDERS, CommonFunctions.getString(R.string.tabs_explorer), R.id.nestedFoldersMenuItem, R.raw.svg_nested_folders));
        }
    }

    private void addTabItem(NavigationTabItem item) {
        mTabs.add(item);
    }


    /**
     * A position outside 0 to getNumTabs() - 1 throws IndexOutOfBoundsException from the list.
     */
    public NavigationTabItem getItem(int position) {
        return getTabs().get(position);
    }

    /**
     * Returns the first tab with that menu item id, or null if none matches.
     */
    public NavigationTabItem getItemByBottomNavigationId(int bottomNavigationId) {
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (bottomNavigationId == navigationTabItem.bottomNavigationViewItemId) {
                return navigationTabItem;
            }
        }

        return null;
    }

    /**
     * Returns -1 when no tab uses that menu item id.
     */
    public int getIndexByBottomNavigationId(int bottomNavigationId) {
        int index = 0;
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (bottomNavigationId == navigationTabItem.bottomNavigationViewItemId) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Returns -1 when the tab id was not added, such as TAB_ALL_MEDIA while photos and videos are
     * separated.
     */
    public int getIndexById(int id) {
        int index = 0;
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (id == navigationTabItem.id) {
                return index;
            }
            index++;
        }

        return -1;
    }


    public BaseFragment getNewFragmentByPosition(int mTabPosition) {
        BaseFragment mFragment;

        // The tab id stored at the position picks the fragment type, so the same position can
        // yield different fragments under different settings.
        int id = getTabs().get(mTabPosition).id;
        switch (id) {
            case TAB_FOLDERS:
                mFragment = new FoldersFragment(TAB_FOLDERS);
                break;
            case TAB_PHOTOS:
                mFragment = new AllMediaFragment(true, false, TAB_PHOTOS);
                break;
            case TAB_NESTED_FOLDERS:
                mFragment = new NestedFoldersFragment(3);
                break;
            case TAB_VIDEOS:
                mFragment = new AllMediaFragment(false, true, TAB_VIDEOS);
                break;
            case TAB_BUY_PREMIUM:
                mFragment = new PremiumFragment(true, false, TAB_BUY_PREMIUM);
                break;
            // TAB_LAST_USED and any unrecognised id fall through to an all-media fragment tagged
            // TAB_ALL_MEDIA.
            case TAB_LAST_USED:
            case TAB_ALL_MEDIA:
            default:
                mFragment = new AllMediaFragment(true, true, TAB_ALL_MEDIA);
        }

        // The fragment is given the position it was created for, which can differ from the tab id
        // passed to its constructor.
        mFragment.mTabPosition = mTabPosition;
        return mFragment;
    }

    public int getNumTabs() {
        return getTabs().size();
    }

    public ArrayList<NavigationTabItem> getTabs() {
        if (mTabs == null) {
            mTabs = new ArrayList<>();
            init();
        }
        return mTabs;
    }

    public class NavigationTabItem {
        public int id;
        public String title;
        public int bottomNavigationViewItemId;
        public int iconResourceId;

        NavigationTabItem(int id, String title, int bottomNavigationViewItemId, int iconResourceId) {
            this.id = id;
            this.title = title;
            this.bottomNavigationViewItemId = bottomNavigationViewItemId;
            this.iconResourceId = iconResourceId;
        }
    }
}
