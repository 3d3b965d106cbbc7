package com.dordavio.quicksimplegallery.infoPanel;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class keeps all the info panel items in memory.
 */
public class InfoPanelManager {
    /**
     * The static block fills this from preferences, so Globals.mApplicationContext must be set
     * before this class is first touched, or class loading fails.
     */
    public static ArrayList<InfoPanelItem> mItems = new ArrayList<>();

    static boolean mIsInitialized = false;

    static {
        init();
    }

    public static void init() {
        mItems = getItemsFromJSON();
        mIsInitialized = true;
    }

    /**
     * This replaces the list instead of refilling it, so code still holding the old mItems keeps
     * the old items. mIsInitialized is left unchanged.
     */
    public static void reset() {
        mItems = getItemsFromJSON();
    }

    /**
     * This is the default order. The first four items start visible; rating and title start
     * hidden.
     */
    public static ArrayList<InfoPanelItem> getDefaultItems() {
        ArrayList<InfoPanelItem> items = new ArrayList<>();

        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_FILENAME,
                CommonFunctions.getString(R.string.infoPanel_dataFileName), true, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_FILENAME)));
        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_FULL_PATH,
                CommonFunctions.getString(R.string.infoPanel_dataFullPath), true, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_FULL_PATH)));
        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_LAST_MODIFICATION_DATE,
                CommonFunctions.getString(R.string.infoPanel_dataModificationDate), true, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_LAST_MODIFICATION_DATE)));
        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_DIMENSIONS,
                CommonFunctions.getString(R.string.infoPanel_dataDimensions), true, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_DIMENSIONS)));
        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_RATING,
                CommonFunctions.getString(R.string.infoPanel_dataRating), false, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_RATING)));
        items.add(new InfoPanelItem(InfoPanelItem.PANEL_ITEM_TITLE,
                CommonFunctions.getString(R.string.infoPanel_title), false, isOnlyPaidId(InfoPanelItem.PANEL_ITEM_TITLE)));

        return items;
    }

    //we will use our proxy items to generate the JSON
    public static String getJSONString(ArrayList<InfoPanelItem> infoPanelItems) {
        // A null list gives a null string, not an empty JSON object.
        if (infoPanelItems == null)
            return null;

        JSONObject jsonObjectTopic = new JSONObject();
        try {
            JSONArray jArrayItems = new JSONArray();
            JSONObject jObjectItem;
            for (InfoPanelItem item : infoPanelItems) {
                jObjectItem = new JSONObject();
                // Only id and visibility are written. The list order is the order that gets
                // restored.
                jObjectItem.put("id", item.id);
                jObjectItem.put("visible", item.isVisible);

                jArrayItems.put(jObjectItem);
            }
            jsonObjectTopic.put("infoPanelItems", jArrayItems);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObjectTopic.toString();
    }

    public static ArrayList<InfoPanelItem> getItemsFromJSON() {
        String preferenceKey = "preferences";
        SharedPreferences sharedPreferences = Globals.mApplicationContext.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("infoPanel", null);

        ArrayList<InfoPanelItem> toret = new ArrayList<>();
        ArrayList<InfoPanelItem> defaultItems = getDefaultItems();
        // Nothing saved yet: defaults in default order.
        if (json == null)
            return defaultItems;
        else {
            JSONObject object = null;
            try {
                object = new JSONObject(json);
                JSONArray array = (JSONArray) object.get("infoPanelItems");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJSON = array.getJSONObject(i);
                    // A non-integer id throws here. The outer catch then returns the defaults
                    // untouched, because the merge below has not run yet.
                    Integer id = (Integer) itemJSON.get("id");
                    boolean isVisible = true;
                    try {
                        //the visibility may be missing, in that case the item stays visible
                        isVisible = (boolean) itemJSON.get("visible");
                    } catch (Exception e) {
                        //do nothing
                    }

                    // The description stays empty. These items are only used to look up visibility
                    // and position.
                    InfoPanelItem item = new InfoPanelItem(id, "", isVisible, false);
                    item.paidOnly = isOnlyPaidId(item.id);
                    toret.add(item);
                }

                //our proxy items have:
                // ID: this is set in get default items and is used to identify an element
                // description: this is unused for the data we will compare here, but it is used for the returned object
                // isVisible: this is overwritten with the information from the JSON
                // paidOnly: this is not stored in the JSON, it is derived from the id

                //now we have our default items and our JSON items, we need to copy the information of the visibility
                //from the JSON items to our default items
                InfoPanelItem toretItem;
                // Saved ids unknown to the defaults are dropped. Defaults missing from the JSON
                // keep their default visibility and position -1. If an id is saved twice,
                // getItemById returns the first copy.
                for (InfoPanelItem defaultInfoPanelItem : defaultItems) {
                    toretItem = getItemById(toret, defaultInfoPanelItem.id);

                    if (toretItem != null) {
                        // InfoPanelItem does not override equals, so indexOf matches this exact
                        // object, which is its index in the saved array.
                        defaultInfoPanelItem.positionInJson = toret.indexOf(toretItem);
                        defaultInfoPanelItem.isVisible = toretItem.isVisible;
                    }
                }

                //sort our default items with our new order
                Collections.sort(defaultItems, new ComparableByJsonOrder());
            } catch (Exception e) {
                //do nothing, if something fails, just use the default items
            }
        }

        return defaultItems;
    }

    /**
     * Unsaved items go first, in default order, because Collections.sort is stable; saved items
     * follow in saved order. Example: saved [title, filename] gives full path, date, dimensions,
     * rating, title, filename.
     */
    public static class ComparableByJsonOrder implements Comparator<InfoPanelItem> {
        @Override
        public int compare(InfoPanelItem o1, InfoPanelItem o2) {
            if (o1.positionInJson != -1 && o2.positionInJson == -1)
                return 1;
            else if (o1.positionInJson == -1 && o2.positionInJson != -1)
                return -1;
            else if (o1.positionInJson != -1 && o2.positionInJson != -1)
                return o1.positionInJson - o2.positionInJson;
            else
                return 0;
        }
    }

    static InfoPanelItem getItemById(ArrayList<InfoPanelItem> items, int id) {
        for (InfoPanelItem item : items) {
            if (item.id == id)
                return item;
        }

        return null;
    }

    /**
     * A null context saves nothing. mItems is not updated here, so call reset to reload it. apply
     * writes in the background.
     */
    public static void saveInfoPanelSharedPreferences(Context context, ArrayList<InfoPanelItem> infoPanelItems) {
        if (context == null)
            return;

        String preferenceKey = "preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);

        String json = getJSONString(infoPanelItems);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("infoPanel", json);
        editor.apply();
    }

    /**
     * This is the only source of paidOnly; it is never read from JSON.
     */
    static boolean isOnlyPaidId(int id) {
        if (id == InfoPanelItem.PANEL_ITEM_RATING ||
                id == InfoPanelItem.PANEL_ITEM_TITLE)
            return true;

        return false;
    }
}
