package com.dordavio.quicksimplegallery.infoPanel;

/**
 * One row of the info panel. Only id and isVisible are saved; description and paidOnly are rebuilt
 * from the id on load.
 */
public class InfoPanelItem {

    public static final int PANEL_ITEM_FILENAME = 1;
    public static final int PANEL_ITEM_FULL_PATH = 2;
    public static final int PANEL_ITEM_LAST_MODIFICATION_DATE = 3;
    public static final int PANEL_ITEM_DIMENSIONS = 4;
    public static final int PANEL_ITEM_RATING = 5; //this is only available for the pro version
    public static final int PANEL_ITEM_TITLE = 6; //this is only available for the pro version

    public int id;
    public String description;
    public boolean isVisible;
    public boolean paidOnly;

    /**
     * The comparator sorts items left at -1 before the ones found in the saved JSON.
     */
    public int positionInJson = -1; //not in json by default

    public InfoPanelItem(int mId, String mDescription, boolean mIsVisible, boolean mPaidOnly) {
        this.id = mId;
        this.description = mDescription;
        this.isVisible = mIsVisible;
        this.paidOnly = mPaidOnly;
    }
}
