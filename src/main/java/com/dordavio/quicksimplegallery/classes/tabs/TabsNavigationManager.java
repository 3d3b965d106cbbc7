/*
 * Builds the ordered list of bottom-navigation tabs and turns a tab position into a new fragment.
 * getItemsFromJSON starts from a default list that depends on AppVersionsManager flags. It then
 * overlays the visibility and order saved as JSON under "tabItems" in the "preferences"
 * SharedPreferences and sorts the result. init keeps only the visible tabs in mTabs, and every
 * lookup reads through getTabs, which loads lazily, so positions always refer to the visible list.
 * saveTabsSharedPreferences writes the same JSON that the next load reads back.
 */
package com.dordavio.quicksimplegallery.classes.tabs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.fragments.AllMediaFragment;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.FavoritesFragment;
import com.dordavio.quicksimplegallery.fragments.FoldersFragment;
import com.dordavio.quicksimplegallery.fragments.NestedFoldersFragment;
import com.dordavio.quicksimplegallery.fragments.PremiumFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsNavigationManager {

    /**
     * These ids are what the saved JSON stores and what the switches match on, so changing a value
     * remaps users' saved tab settings.
     */
    public static final int TAB_ALL_MEDIA = 0;
    public static final int TAB_PHOTOS = 1;
    public static final int TAB_FOLDERS = 2;
    public static final int TAB_NESTED_FOLDERS = 3;
    public static final int TAB_VIDEOS = 4;
    public static final int TAB_LAST_USED = 5;
    public static final int TAB_BUY_PREMIUM = 6;
    public static final int TAB_FAVORITES = 7;
    public static final int TAB_IMAGE_FOLDERS = 8; //Only added in "galleryElitePro"
    public static final int TAB_VIDEO_FOLDERS = 9; //Only added in "galleryElitePro"


    /**
     * Null until the first init; afterwards it holds only the visible tabs, in display order.
     */
    private ArrayList<NavigationTabItem> mTabs = null;

    //Returns a new instance each time
    public static TabsNavigationManager getInstance() {
        return new TabsNavigationManager();
    }

    /**
     * With forceReload false, an already loaded list is kept, even if preferences have changed
     * since.
     */
    public void init(boolean forceReload) {
        if (!forceReload && mTabs != null) {
            return; //Already loaded. Won't be refreshed
        }

        if (mTabs == null) {
            mTabs = new ArrayList<>();
        }

        initEssentialAndEliteGallery();
    }

    public void initEssentialAndEliteGallery() {
        // clear empties the previous list object before mTabs is pointed at a new one, so a list
        // obtained earlier from getTabs becomes empty.
        mTabs.clear();
        ArrayList<NavigationTabItem> tabItemsFromJSON = getItemsFromJSON();

        mTabs = removeInvisibleTabs(tabItemsFromJSON);
    }

    /**
     * Defines the default order and visibility. TAB_BUY_PREMIUM and TAB_LAST_USED are never added,
     * so saved entries with those ids are dropped during the merge in getItemsFromJSON.
     */
    public ArrayList<NavigationTabItem> getDefaultItemsEssentialAndEliteGallery() {
        ArrayList<NavigationTabItem> defaultTabs = new ArrayList<>();
        addTabItem(new NavigationTabItem(TAB_FOLDERS, CommonFunctions.getString(R.string.tabs_folders), R.id.foldersMenuItem, R.raw.svg_folder, true), defaultTabs);

        if (AppVersionsManager.isGalleryElitePro()) {
            addTabItem(new NavigationTabItem(TAB_VIDEO_FOLDERS, CommonFunctions.getString(R.string.tabs_videoFolders), R.id.videoFoldersMenuItem, R.raw.svg_folder_play, false), defaultTabs); //Invisible by default
            addTabItem(new NavigationTabItem(TAB_IMAGE_FOLDERS, CommonFunctions.getString(R.string.tabs_imageFolders), R.id.imageFoldersMenuItem, R.raw.svg_folder_image, false), defaultTabs); //Invisible by default
        }

        addTabItem(new NavigationTabItem(TAB_PHOTOS, CommonFunctions.getString(R.string.tabs_photos), R.id.allPhotos, R.raw.svg_all_media, false), defaultTabs);
        addTabItem(new NavigationTabItem(TAB_VIDEOS, CommonFunctions.getString(R.string.tabs_videos), R.id.allVideos, R.raw.svg_all_media, false), defaultTabs);

        addTabItem(new NavigationTabItem(TAB_ALL_MEDIA, CommonFunctions.getString(R.string.tabs_allMedia), R.id.allMediaMenuItem, R.raw.svg_all_media, true), defaultTabs);

        if (!AppVersionsManager.isGallery()) {
            addTabItem(new NavigationTabItem(TAB_NESTED_FOLDERS, CommonFunctions.getString(R.string.tabs_explorer), R.id.nestedFoldersMenuItem, R.raw.svg_nested_folders, true), defaultTabs);
        }
        addTabItem(new NavigationTabItem(TAB_FAVORITES, CommonFunctions.getString(R.string.tabs_favorites), R.id.favorites, R.raw.svg_all_media, true), defaultTabs);
        return defaultTabs;
    }

    private void addTabItem(NavigationTabItem tab, ArrayList<NavigationTabItem> list) {
        list.add(tab);
    }

    public NavigationTabItem getItem(int position) {
        // position indexes the visible tabs only. An out-of-range value throws
        // IndexOutOfBoundsException.
        return getTabs().get(position);
    }

    //Used to convert from menu item to shown tabs
    public NavigationTabItem getItemByBottomNavigationId(int bottomNavigationViewId) {
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (bottomNavigationViewId == navigationTabItem.bottomNavigationViewItemId) {
                return navigationTabItem;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no visible tab uses that menu id.
     */
    public int getIndexByBottomNavigationId(int bottomNavigationViewId) {
        int position = 0;
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (bottomNavigationViewId == navigationTabItem.bottomNavigationViewItemId) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Returns -1 when the tab with that id is hidden or absent.
     */
    public int getIndexById(int tabId) {
        int position = 0;
        for (NavigationTabItem navigationTabItem : getTabs()) {
            if (tabId == navigationTabItem.id) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public BaseFragment getNewFragmentByPosition(int position) {
        if (getTabs().size() == 0) {
            return null;
        }
        BaseFragment newFragmentInstance = null;
        // Unknown ids hit default, which falls into TAB_ALL_MEDIA, so they get an all-media
        // fragment.
        switch(getTabs().get(position).id) {
            default:
            case TAB_ALL_MEDIA:
                newFragmentInstance = new AllMediaFragment(TAB_ALL_MEDIA);
                break;
            case TAB_FOLDERS:
                newFragmentInstance = new FoldersFragment(TAB_FOLDERS);
                break;
            case TAB_NESTED_FOLDERS:
                newFragmentInstance = new NestedFoldersFragment(TAB_NESTED_FOLDERS);
                break;
            case TAB_PHOTOS:
                newFragmentInstance = new AllMediaFragment(TAB_PHOTOS);
                break;
            case TAB_VIDEOS:
                newFragmentInstance = new AllMediaFragment(TAB_VIDEOS);
                break;
            case TAB_BUY_PREMIUM:
                newFragmentInstance = new PremiumFragment(true, false, TAB_BUY_PREMIUM);
                break;
            case TAB_FAVORITES:
                newFragmentInstance = new FavoritesFragment(TAB_FAVORITES);
                break;
            case TAB_IMAGE_FOLDERS:
                newFragmentInstance = new FoldersFragment(TAB_IMAGE_FOLDERS);
                break;
            case TAB_VIDEO_FOLDERS:
                newFragmentInstance = new FoldersFragment(TAB_VIDEO_FOLDERS);
                break;
        }
        // The fragment records its position in the visible list.
        newFragmentInstance.mTabPosition = position;
        return newFragmentInstance;
    }

    public int getNumTabs() {
        return getTabs().size();
    }

    public ArrayList<NavigationTabItem> getTabs() {
        if (mTabs == null) {
            // Lazy load on first access; later calls return the cached list.
            init(true);
        }
        return mTabs;
    }

    /**
     * Only id and visibility are saved, and array order is the saved tab order, e.g.
     * {"tabItems":[{"id":2,"visible":true},{"id":0,"visible":false}]}. On a JSONException the
     * string holds whatever was put before the failure.
     */
    public static String getJSONString(ArrayList<NavigationTabItem> tabsToSave) {
        if (tabsToSave == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (NavigationTabItem navigationTabItem : tabsToSave) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("id", navigationTabItem.id);
                itemJson.put("visible", navigationTabItem.isVisible);
                arr.put(itemJson);
            }
            obj.put("tabItems", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Tabs absent from the saved JSON (-1) sort before saved ones, and saved ones sort by their
     * saved index. Defaults Folders(1), AllMedia(0), Favorites(-1) become Favorites, AllMedia,
     * Folders. Collections.sort is stable, so unsaved tabs keep their default order.
     */
    public static class ComparableByJsonOrder implements Comparator<NavigationTabItem> {
        @Override
        public int compare(NavigationTabItem o1, NavigationTabItem o2) {
            if (o1.positionInJson != -1 && o2.positionInJson == -1) {
                return 1;
            }
            if (o1.positionInJson == -1 && o2.positionInJson != -1) {
                return -1;
            }
            if (o1.positionInJson != -1 && o2.positionInJson != -1) {
                return o1.positionInJson - o2.positionInJson;
            }
            return 0;
        }
    }


    public static ArrayList<NavigationTabItem> getItemsFromJSON() {
        Context context = Globals.mApplicationContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String tabItemsJSON = sharedPreferences.getString("tabItems", null);
        ArrayList<NavigationTabItem> retValue = new ArrayList<>();
        // A throwaway instance is created only to build the default list.
        ArrayList<NavigationTabItem> defaultItems = TabsNavigationManager.getInstance().getDefaultItemsEssentialAndEliteGallery();

        if (tabItemsJSON == null) {
            // With nothing saved, the defaults are returned with their built-in visibility and
            // order.
            return defaultItems;
        }

        try {
            JSONObject obj = new JSONObject(tabItemsJSON);
            JSONArray arr = (JSONArray)obj.get("tabItems");
            for (int i=0; i<arr.length(); i++) {
                JSONObject itemJson = arr.getJSONObject(i);
                int id = (Integer)itemJson.get("id");
                boolean savedIsVisible = true;
                try {
                    // A missing or non-boolean "visible" value leaves the tab visible.
                    savedIsVisible = (boolean)itemJson.get("visible");
                } catch (Exception e) {
                }
                NavigationTabItem tabItem = new NavigationTabItem(id, savedIsVisible);
                retValue.add(tabItem);
            }

            //Now find the saved visible, and sort accordingly
            for (NavigationTabItem defaultTab : defaultItems) {
                NavigationTabItem foundItem = getItemById(retValue, defaultTab.id);
                if (foundItem != null) {
                    // The index in the saved array becomes the sort key. Saved ids with no default
                    // counterpart still take up indices, which leaves gaps but keeps the order
                    // intact.
                    defaultTab.positionInJson = retValue.indexOf(foundItem);
                    defaultTab.isVisible = foundItem.isVisible;
                }
            }
            Collections.sort(defaultItems, new ComparableByJsonOrder());
        } catch (Exception e) { }
        return defaultItems;
    }

    /**
     * Returns the first item with the id, or null if none matches.
     */
    static NavigationTabItem getItemById(ArrayList<NavigationTabItem> sourceTabItemsList, int searchedId) {
        for (NavigationTabItem item : sourceTabItemsList) {
            if (item.id == searchedId) {
                return item;
            }
        }
        return null;
    }

    public static void saveTabsSharedPreferences(Context context, ArrayList<NavigationTabItem> visibleTabItems) {
        if (context == null) {
            return;
        }

        String jsonString = TabsNavigationManager.getJSONString(visibleTabItems);
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putString("tabItems", jsonString);
        // apply writes asynchronously, so a read straight afterwards from the same
        // SharedPreferences object still sees the new value.
        editor.apply();
    }

    /**
     * Returns a new list with the order kept; the input list is not changed.
     */
    public static ArrayList<NavigationTabItem> removeInvisibleTabs(ArrayList<NavigationTabItem> defaultItemsEssentialAndEliteGallery) {
        ArrayList<NavigationTabItem> retValue = new ArrayList<>();
        for (NavigationTabItem navigationTabItem : defaultItemsEssentialAndEliteGallery) {
            if (navigationTabItem.isVisible) {
                retValue.add(navigationTabItem);
            }
        }
        return retValue;
    }

    /**
     * These icons are chosen by id and can differ from a tab's iconResourceId. TAB_PHOTOS, for
     * example, gets svg_image here but svg_all_media in the defaults, and TAB_FOLDERS and any
     * unlisted id get svg_folder.
     */
    public static int getIconForIndex(ArrayList<NavigationTabItem> tabs, int searchedPosition) {
        switch(tabs.get(searchedPosition).id) {
            case TAB_ALL_MEDIA: return R.raw.svg_all_media;
            case TAB_IMAGE_FOLDERS: return R.raw.svg_folder_image;
            case TAB_VIDEO_FOLDERS: return R.raw.svg_folder_play;
            case TAB_PHOTOS: return R.raw.svg_image;
            case TAB_VIDEOS: return R.raw.svg_video;
            case TAB_NESTED_FOLDERS: return R.raw.svg_tree;
            case TAB_FAVORITES: return R.raw.svg_heart;
            default: return R.raw.svg_folder;
        }
    }
}
