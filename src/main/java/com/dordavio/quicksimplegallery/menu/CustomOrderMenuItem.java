/*
 * Describes one entry of a custom-ordered menu: two identifiers, icon and string resources, an
 * optional submenu's id, icon and string, a display mode, and flags for visibility, overflow
 * forcing and processing, plus a temporary position. The icon getter swaps in a heart icon for the
 * favorite toggle.
 */
package com.dordavio.quicksimplegallery.menu;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;

public class CustomOrderMenuItem {

    public static final int VISIBILITY_AS_ICON = 1,
            VISIBILITY_AS_MENU_ITEM = 2,
            VISIBILITY_HIDDEN = 3;

    public int menuId; //menuId to identify an element in the menu and also to work with selections
    /**
     * CustomOrderMenu.getItemVisibility matches on this field, while findItem matches on menuId.
     */
    public int id;

    public int iconResourceId;
    public int tempPosition;
    /**
     * Holds one of the three VISIBILITY constants; it is separate from isVisible, and
     * CustomOrderMenu counts an item only when both allow it.
     */
    public int actionType;
    /**
     * This field is package-private and is cleared by CustomOrderMenu.resetAllIsProcessed.
     */
    boolean isProcessed;
    public boolean isVisible = true;
    public boolean forceShowInOverflow = false;

    public int stringResourceId;

    public int subMenuId;
    public int subMenuIconResourceId;
    public int subMenuStringResourceId;

    public CustomOrderMenuItem(int id, int menuId, int iconResourceId, int stringResourceId, int actionType) {
        this.id = id;
        this.menuId = menuId;
        this.iconResourceId = iconResourceId;
        this.stringResourceId = stringResourceId;
        this.actionType = actionType;
    }

    public CustomOrderMenuItem(int id, int menuId, int iconResourceId, int stringResourceId, int subMenuId, int subMenuIconResourceId, int subMenuStringResourceId, int actionType) {
        this.id = id;
        this.menuId = menuId;
        this.iconResourceId = iconResourceId;
        this.stringResourceId = stringResourceId;
        this.subMenuId = subMenuId;
        this.subMenuIconResourceId = subMenuIconResourceId;
        this.subMenuStringResourceId = subMenuStringResourceId;
        this.actionType = actionType;
    }

    public void setIsVisible(boolean value) {
        this.isVisible = value;
    }

    //the item with id ID_TOGGLE_FAVORITE shows a filled or an outlined heart depending on the given state
    public int getIconResourceId(Object object) {
        if (this.id == CustomMenuManager.ID_TOGGLE_FAVORITE) {
            // A non-Boolean or null argument falls back to the stored iconResourceId, as does
            // every other id.
            if (object instanceof Boolean && object != null)
                return (boolean)object ? R.raw.svg_heart : R.raw.svg_heartoutline;
        }

        return iconResourceId;
    }
}
