/*
 * Sorts the image list in place, choosing the sort type and direction from the global defaults
 * unless view properties are stored for this view type and folder. getComparator maps the type to
 * a comparator, and a descending direction wraps it in Collections.reverseOrder. The name and
 * full-path comparators share compareNames.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts a list of images the way its view is set to show them: the view properties stored for the
 * view type and folder, or else the default images sort. Sort types: 1 name, 2 full path, 3 size,
 * 4 date modified, 6 date taken (date modified when unknown); any other keeps the order.
 */
public class ImageAdapterItemSorts {

    public static void sortItems(ArrayList<ImageAdapterItem> items, String folderPath, int viewType, Context context) {
        sortItems(items, folderPath, viewType);
    }

    /**
     * A null list is ignored, and an empty list sorts to itself.
     */
    public static void sortItems(ArrayList<ImageAdapterItem> items, String folderPath, int viewType) {
        if (items == null) {
            return;
        }

        int sortType = Globals.imagesSortType;
        boolean ascending = Globals.imagesSortIsAscending;
        // With no database wrapper, the global sort type and direction are used.
        DatabaseCreator.TableViewProperties properties = Globals.mDatabaseWrapper != null ?
                Globals.mDatabaseWrapper.loadViewProperties(viewType, folderPath) : null;
        if (properties != null) {
            sortType = properties.sortType;
            // Only a stored value of 1 means ascending; 0 or any other value gives descending.
            ascending = properties.isAscending == 1;
        }

        Comparator<ImageAdapterItem> comparator = getComparator(sortType);
        // An unknown type, for example 5, leaves the list in its current order.
        if (comparator == null) {
            return;
        }
        if (!ascending) {
            comparator = Collections.reverseOrder(comparator);
        }

        try {
            // Collections.sort is stable, so items that compare equal keep their previous relative
            // order in either direction. If the sort throws, the fallback ignores the chosen type
            // and direction and orders by path, case-insensitively; String.valueOf turns a null
            // path into "null".
            Collections.sort(items, comparator);
        } catch (IllegalArgumentException e) {
            // Fallback sort when a comparator violates its contract
            Collections.sort(items, (o1, o2) -> String.valueOf(o1.imagePath).compareToIgnoreCase(String.valueOf(o2.imagePath)));
        }
    }

    static Comparator<ImageAdapterItem> getComparator(int sortType) {
        switch (sortType) {
            case Globals.SORT_BY_NAME:
                return new ComparableByName();
            case Globals.SORT_BY_FULL_PATH:
                return new ComparableByFullPath();
            case Globals.SORT_BY_SIZE:
                return new ComparableBySize();
            case Globals.SORT_BY_DATE_MODIFIED:
                return new ComparableByLastModificationDate();
            case Globals.SORT_BY_PHOTO_TAKEN:
                return new ComparableByDateTaken();
        }
        return null;
    }

    /**
     * Number-aware first (numbers inside names compare by value), then case-insensitive text.
     */
    static int compareNames(String name1, String name2) {
        if (name1 == null) name1 = "";
        if (name2 == null) name2 = "";
        // A nonzero result here decides the order; the text comparison runs only when this returns
        // 0.
        int sortNum = CommonFunctions.sortStringByNumber(name1, name2);
        if (sortNum != 0) {
            return sortNum;
        }
        // "a.jpg" and "A.jpg" compare as 0, so with a stable sort they keep their earlier order.
        return name1.compareToIgnoreCase(name2);
    }

    public static class ComparableByName implements Comparator<ImageAdapterItem> {
        @Override
        public int compare(ImageAdapterItem o1, ImageAdapterItem o2) {
            return compareNames(o1.imageName, o2.imageName);
        }
    }

    public static class ComparableByFullPath implements Comparator<ImageAdapterItem> {
        @Override
        public int compare(ImageAdapterItem o1, ImageAdapterItem o2) {
            return compareNames(o1.imagePath, o2.imagePath);
        }
    }

    public static class ComparableBySize implements Comparator<ImageAdapterItem> {
        @Override
        public int compare(ImageAdapterItem o1, ImageAdapterItem o2) {
            // Long.compare avoids the overflow that subtracting two large sizes could cause.
            return Long.compare(o1.size, o2.size);
        }
    }

    public static class ComparableByLastModificationDate implements Comparator<ImageAdapterItem> {
        @Override
        public int compare(ImageAdapterItem o1, ImageAdapterItem o2) {
            return Long.compare(o1.lastModificationDate, o2.lastModificationDate);
        }
    }

    public static class ComparableByDateTaken implements Comparator<ImageAdapterItem> {
        @Override
        public int compare(ImageAdapterItem o1, ImageAdapterItem o2) {
            // A dateTaken of 0 or less counts as unknown. For example, an item with dateTaken 0
            // and lastModificationDate 500 sorts as 500, which places it after an item with
            // dateTaken 400.
            return Long.compare(o1.dateTaken > 0 ? o1.dateTaken : o1.lastModificationDate,
                    o2.dateTaken > 0 ? o2.dateTaken : o2.lastModificationDate);
        }
    }
}
