/*
 * Holds one menu's list of CustomOrderMenuItem entries together with a menu id and a menu-level
 * visibility flag. Items are looked up by their id or by their menuId. Visible items are counted
 * by how they are shown, as an icon or as an overflow entry. The isProcessed marks can all be
 * cleared in one pass.
 */
package com.dordavio.quicksimplegallery.menu;

import java.util.ArrayList;

public class CustomOrderMenu {
    public int         mId;
    public boolean     mIsVisible = true;
    public ArrayList<CustomOrderMenuItem> mItems = new ArrayList<>();

    private boolean mHasThreeDotsMenu = true;

    public CustomOrderMenu(int id) {
        mId = id;
    }

    //returns the action type of the item with the given id, or hidden if there is none
    public int getItemVisibility(int menuItemId) {
        // Matching uses id rather than menuId, unlike findItem, and the first match wins; the
        // value returned is the item's actionType.
        for (CustomOrderMenuItem item: mItems) {
            if (item.id == menuItemId)
                return item.actionType;
        }

        return CustomOrderMenuItem.VISIBILITY_HIDDEN;
    }

    /**
     * Copies the reference to the other menu's list rather than its items, so later edits to the
     * items of either menu show in both; mHasThreeDotsMenu is left as it was.
     */
    public void assign(CustomOrderMenu customOrderMenu) {
        this.mItems = customOrderMenu.mItems;
        this.mIsVisible = customOrderMenu.mIsVisible;
        this.mId = customOrderMenu.mId;
    }

    public int getNumItems() {
        if (mItems == null)
            return 0;
        else
            return mItems.size();
    }

    /**
     * An item counts only if its actionType is VISIBILITY_AS_ICON and isVisible is true; for
     * example, three icon items with one set invisible give 2.
     */
    public int getNumVisibleItemsAsIcons() {
        if (mItems == null)
            return 0;

        int toret = 0;
        for (CustomOrderMenuItem item: mItems) {
            if (item.actionType == CustomOrderMenuItem.VISIBILITY_AS_ICON && item.isVisible)
                toret++;
        }

        return toret;
    }

    public int getNumVisibleItemsAsMenuItems() {
        if (mItems == null)
            return 0;

        int toret = 0;
        for (CustomOrderMenuItem item: mItems) {
            if (item.actionType == CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM && item.isVisible)
                toret++;
        }

        return toret;
    }

    /**
     * Resets the package-private isProcessed mark on every item in the list.
     */
    public void resetAllIsProcessed() {
        for (CustomOrderMenuItem item: mItems) {
            item.isProcessed = false;
        }
    }

    /**
     * Matches on menuId, not id, and returns null when no item matches.
     */
    public CustomOrderMenuItem findItem(int menuItemId) {
        for (CustomOrderMenuItem item: mItems) {
            if (item.menuId == menuItemId) {
                return item;
            }
        }

        return null;
    }

    public void setHasThreeDots(boolean value) {
        mHasThreeDotsMenu = value;
    }

    public boolean getHasThreeDotsMenu() {
        return mHasThreeDotsMenu;
    }
}
