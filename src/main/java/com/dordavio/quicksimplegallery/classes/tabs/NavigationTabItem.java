package com.dordavio.quicksimplegallery.classes.tabs;

public class NavigationTabItem {
    /**
     * Matches one of the TAB_ constants in TabsNavigationManager and is what gets saved to JSON.
     */
    public int id; //Unique identifier of the tab
    public String title;
    public int bottomNavigationViewItemId;
    public int iconResourceId;
    public boolean isVisible;

    public int positionInJson = -1; //Position in the saved JSON array, used for sorting; -1 when not saved

    NavigationTabItem(int id, String title, int bottomNavigationViewItemId, int iconResourceId, boolean isVisible) {
        this.id = id;

        this.title = title;
        this.bottomNavigationViewItemId = bottomNavigationViewItemId;
        this.iconResourceId = iconResourceId;
        this.isVisible = isVisible;
    }

    //Used to initialize only visibility parts from JSON
    NavigationTabItem(int id, boolean isVisible) {
        this.id = id;
        this.isVisible = isVisible;
    }
}
