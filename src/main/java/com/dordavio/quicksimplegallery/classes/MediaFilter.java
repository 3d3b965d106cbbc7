/*
 * Holds gallery filter settings (favourite status, orientation, a set of extension ids and a
 * filename substring) and decides for each ImageAdapterItem whether it is hidden. A group of
 * criteria is active only when one of its flags is set or its value is non-empty. An inactive
 * group lets every item pass. filterOutItem stores its verdict on the item, so a stored result
 * stays in force until isFilteredOut is set back to null. The extension set, filename and
 * favourite flags can be written to JSON and read back from mJSONString.
 */
package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFilter {
    private boolean mShowFavorites, mShowNotFavorites;
    private boolean mShowLandscape, mShowPortrait, mShowSquare;
    private String mFileName = null;
    /**
     * Ids of the extensions to show. An empty set means extensions are not filtered at all.
     */
    private HashSet<Integer> mListOfIncludedExtensions = new HashSet<>();
    public String mFolderNameFilter = "";
    /**
     * Input read by parseJSONString. getJSONString returns its result and does not write this
     * field.
     */
    public String mJSONString;

    public boolean isShowNotFavorites() {
        return mShowNotFavorites;
    }

    public boolean isShowLandscape() {
        return mShowLandscape;
    }

    public boolean isShowPortrait() {
        return mShowPortrait;
    }

    public boolean isShowSquare() {
        return mShowSquare;
    }

    public boolean isShowFavorites() {
        return mShowFavorites;
    }

    /**
     * Fast path for the filter methods: when this is false, no item is hidden and no list is
     * copied.
     */
    public boolean isAnyFilterEnabled() {
        if (filterFavorites() || filterOrientation() || mListOfIncludedExtensions.size() > 0 || (mFileName != null && mFileName.length() > 0)) return true;

        return false;
    }

    public boolean filterFavorites() {
        return (mShowFavorites || mShowNotFavorites);
    }

    public boolean filterOrientation() {
        return (mShowLandscape || mShowPortrait || mShowSquare);
    }

    public boolean filterExtensions() {
        return (mListOfIncludedExtensions.size() > 0);
    }

    public boolean filterName() {
        return (mFileName != null && mFileName.length() > 0);
    }

    public void setShowFavorites(boolean pShowFavorites) {
        mShowFavorites = pShowFavorites;
    }

    public void setShowNotFavorites(boolean pShowNotFavorites) {
        mShowNotFavorites = pShowNotFavorites;
    }

    public void setShowLandscape(boolean pShowLandscape) {
        mShowLandscape = pShowLandscape;
    }

    public void setShowPortrait(boolean pShowPortrait) {
        mShowPortrait = pShowPortrait;
    }

    public void setShowSquare(boolean pShowSquare) {
        mShowSquare = pShowSquare;
    }

    public boolean showExtensionId(int pExtension) {
        return mListOfIncludedExtensions.contains(pExtension);
    }

    public HashSet<Integer> getListOfIncludedExtensions() {
        return mListOfIncludedExtensions;
    }

    public void resetExtensions() {
        mListOfIncludedExtensions.clear();
    }

    public void addExtension(int pExtension) {
        mListOfIncludedExtensions.add(pExtension);
    }

    public void setFileName(String pFileName) {
        mFileName = pFileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean filterOutItem(ImageAdapterItem pImageAdapterItem) {
        // isFilteredOut is a Boolean with three states, and null means not yet decided. The
        // verdict is computed once and reused afterwards, even if the settings change.
        if (pImageAdapterItem.isFilteredOut == null) {
            pImageAdapterItem.isFilteredOut = filterOutItemInternal(pImageAdapterItem);
        }

        return pImageAdapterItem.isFilteredOut;
    }

    public boolean filterOutItemInternal(ImageAdapterItem pImageAdapterItem) {
        if (!isAnyFilterEnabled()) return false;

        // An item is hidden when the flag for its shape is off. Example: with only landscape on,
        // 100x100 is square and hidden, 200x100 (wider than high) passes, and 100x200 is hidden.
        // Square needs exact equality, so 101x100 counts as landscape.
        if (filterOrientation()) {
            if (!isShowSquare() && pImageAdapterItem.height == pImageAdapterItem.width) {
                return true;
            }
            if (!isShowLandscape() && pImageAdapterItem.height < pImageAdapterItem.width) {
                return true;
            }
            if (!isShowPortrait() && pImageAdapterItem.height > pImageAdapterItem.width) {
                return true;
            }
        }

        // With both flags on, every item passes. With only showFavorites on, non-favourites are
        // hidden, and the reverse. The favourite lookup runs only for items without a stored
        // verdict.
        if (filterFavorites()) {
            boolean isFavorite = MetadataManager.isFavoriteImage(pImageAdapterItem.imagePath);
            if (!isShowFavorites() && isFavorite) {
                return true;
            }
            if (!isShowNotFavorites() && !isFavorite) {
                return true;
            }
        }

        if (filterExtensions()) {
            // 0 marks an id not yet resolved. The id is looked up as "." plus the name's
            // extension. An unknown extension is stored as -1, so it is not looked up again and is
            // shown only if -1 is in the set.
            if (pImageAdapterItem.extensionId == 0) {
                Integer extensionId = ExtensionsManager.getExtensionId("." + CommonFunctions.getExtension(pImageAdapterItem.imageName));
                pImageAdapterItem.extensionId = (extensionId != null ? extensionId : -1);
            }

            if (!showExtensionId(pImageAdapterItem.extensionId)) {
                return true;
            }
        }

        // The match is a case-sensitive substring check: "IMG" matches "IMG_01.jpg" but not
        // "img_01.jpg". With a name filter on, an item with no name is hidden.
        if (filterName()) {
            //if we get here, that means we also want to filter by name
            if (pImageAdapterItem.imageName == null) {
                return true;
            } else if (!pImageAdapterItem.imageName.contains(getFileName())) {
                return true;
            }
        }

        return false;
    }

    public ArrayList<ImageAdapterItem> filterArrayListIfNeeded(ArrayList<ImageAdapterItem> pArrayListToBeFiltered) {
        // The enabled check reads the global filter instance, while the per-item test uses this
        // one. When nothing is enabled, the same list instance is returned. Otherwise a new list
        // keeps the surviving items in their original order.
        if (Globals.mMediaFilter.isAnyFilterEnabled()) {
            ArrayList<ImageAdapterItem> filteredArray = new ArrayList<>();

            for (ImageAdapterItem item : pArrayListToBeFiltered) {
                if (!filterOutItem(item)) {
                    filteredArray.add(item);
                }
            }

            return filteredArray;
        }

        return pArrayListToBeFiltered;
    }

    /**
     * Writes the extension ids, filename and both favourite flags. Orientation flags are not part
     * of the JSON.
     */
    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray arrayOfExtensions = new JSONArray();

            for (Integer extensionId : mListOfIncludedExtensions) {
                arrayOfExtensions.put(extensionId);
            }

            jsonObject.put("extensions", arrayOfExtensions);

            jsonObject.put("filename", mFileName);

            jsonObject.put("showFavorites", mShowFavorites);
            jsonObject.put("showNotFavorites", mShowNotFavorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Does nothing when mJSONString is null. Otherwise it clears the extensions first, then reads
     * extensions, filename and the two favourite flags in that order. On a JSON error, the fields
     * after the failing key keep their previous values.
     */
    void parseJSONString() {
        if (mJSONString == null) return;
        mListOfIncludedExtensions.clear();

        try {
            JSONObject jsonObject = new JSONObject(mJSONString);
            JSONArray arrayOfExtensions = (JSONArray) jsonObject.get("extensions");

            for (int i = 0; i < arrayOfExtensions.length(); i++) {
                Integer extensionId = arrayOfExtensions.getInt(i);
                mListOfIncludedExtensions.add(extensionId);
            }
            mFileName = jsonObject.getString("filename");
            mShowFavorites = jsonObject.getBoolean("showFavorites");
            mShowNotFavorites = jsonObject.getBoolean("showNotFavorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the extensions and favourite flags and sets the name to "", which filterName treats
     * as off. Orientation flags are left as they are.
     */
    public void reset() {
        resetExtensions();
        mShowFavorites = false;
        mShowNotFavorites = false;
        mFileName = "";
    }
}
