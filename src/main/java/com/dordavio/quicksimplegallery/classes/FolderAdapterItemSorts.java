/*
 * Sorts lists of folders by item count, name, full path, last modification date, or a custom
 * order. Every comparator first calls returnAdditionalSorts, which puts new folders first, then
 * places the recycle bin first or last according to a global setting, then puts pinned folders
 * ahead of the rest. Only ties under those rules fall through to the chosen key. If
 * Collections.sort throws IllegalArgumentException because a comparator is inconsistent, the list
 * is sorted again with the same precedence rules and a case-insensitive path comparison.
 */
package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderAdapterItemSorts {
    /**
     * A null list is ignored. A sortField matching no case leaves the list in its current order.
     */
    public static void sortItems(int sortField, boolean ascending, ArrayList<FolderAdapterItem> items) {
        if (items == null) {
            return;
        }
        try {

            switch (sortField) {
                case Globals.SORT_BY_NUM_ITEMS:
                    if (ascending) {
                        Collections.sort(items, new ComparableByNumberOfItemsAscending());
                    } else {
                        Collections.sort(items, new ComparableByNumberOfItemsDescending());
                    }
                    break;
                case Globals.SORT_BY_NAME:
                    if (ascending) {
                        Collections.sort(items, new ComparableByNameAscending());
                    } else {
                        Collections.sort(items, new ComparableByNameDescending());
                    }
                    break;
                case Globals.SORT_BY_FULL_PATH:
                    if (ascending) {
                        Collections.sort(items, new ComparableByFullPathAscending());
                    } else {
                        Collections.sort(items, new ComparableByFullPathDescending());
                    }
                    break;
                case Globals.SORT_BY_DATE_MODIFIED:
                    if (ascending) {
                        Collections.sort(items, new ComparableByLastModificationDateAscending());
                    } else {
                        Collections.sort(items, new ComparableByLastModificationDateDescending());
                    }
                    break;
                // The custom order has only one direction, so the ascending flag is ignored here.
                case Globals.SORT_BY_CUSTOM:
                    Collections.sort(items, new ComparableCustomAscending());
                    break;
            }
        } catch (IllegalArgumentException e) {
            //Fallback sort when a comparator violates its contract
            Collections.sort(items, new Comparator<FolderAdapterItem>() {
                @Override
                public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
                    int sortResult = returnAdditionalSorts(o1, o2);
                    if (sortResult != 0) {
                        return sortResult;
                    }

                    // Null paths are treated as empty strings, so they sort before every other
                    // path without throwing.
                    String o1Path = o1.mFolderPath;
                    if (o1Path == null) {
                        o1Path = "";
                    }
                    String o2Path = o2.mFolderPath;
                    if (o2Path == null) {
                        o2Path = "";
                    }
                    return o1Path.compareToIgnoreCase(o2Path);
                }
            });
        }
    }

    /**
     * Returns -1 when o1 goes first, 1 when o2 goes first, and 0 when these rules leave them tied.
     * The new-folder check runs first. For example, a new folder compared with the recycle bin
     * under RECYCLE_BIN_POSITION_FIRST gives -1, so the new folder still leads. When
     * recycleBinPosition is neither FIRST nor LAST, the recycle bin gets no special place.
     */
    public static int returnAdditionalSorts(FolderAdapterItem o1, FolderAdapterItem o2) {
        int result = 0;

        if (o1.mIsNewFolder && !o2.mIsNewFolder) {
            result = -1;
        } else if (o2.mIsNewFolder && !o1.mIsNewFolder) {
            result = 1;
        } else {
            if (Globals.recycleBinPosition == Globals.RECYCLE_BIN_POSITION_FIRST) {
                if (o1.mIsRecycleBin && !o2.mIsRecycleBin) {
                    result = -1;
                } else if (o2.mIsRecycleBin && !o1.mIsRecycleBin) {
                    result = 1;
                }
            } else if (Globals.recycleBinPosition == Globals.RECYCLE_BIN_POSITION_LAST) {
                if (o1.mIsRecycleBin && !o2.mIsRecycleBin) {
                    result = 1;
                } else if (o2.mIsRecycleBin && !o1.mIsRecycleBin) {
                    result = -1;
                }
            }
            // Pinned status is looked up by mFolderPath in Globals.mPinnedFolders and is only
            // consulted when the recycle-bin step left a tie.
            if (result == 0) {
                if (Globals.mPinnedFolders.contains(o1.mFolderPath) && !Globals.mPinnedFolders.contains(o2.mFolderPath)) {
                    result = -1;
                } else if (Globals.mPinnedFolders.contains(o2.mFolderPath) && !Globals.mPinnedFolders.contains(o1.mFolderPath)) {
                    result = 1;
                }
            }
        }
        return result;
    }

    public static class ComparableByNumberOfItemsAscending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            // Counts the current mImages size, so the order reflects whatever images each folder
            // holds at sort time.
            int val1 = o1.mImages.size();
            int val2 = o2.mImages.size();

            result = Integer.compare(val1, val2);

            return result;
        }
    }

    public static class ComparableByNumberOfItemsDescending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            int val1 = o1.mImages.size();
            int val2 = o2.mImages.size();
            // The arguments are swapped to give descending order, rather than negating the result.
            result = Integer.compare(val2, val1);

            return result;
        }
    }

    public static class ComparableByNameAscending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }
            // A nonzero result from CommonFunctions.sortStringByNumber decides the order. Only a 0
            // result falls back to plain case-insensitive comparison.
            int sortNum = CommonFunctions.sortStringByNumber(o1.mFolderName, o2.mFolderName);
            if (sortNum != 0) {
                return sortNum;
            }
            return o1.mFolderName.compareToIgnoreCase(o2.mFolderName);
        }
    }

    public static class ComparableByNameDescending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            int sortNum = CommonFunctions.sortStringByNumber(o1.mFolderName, o2.mFolderName);
            if (sortNum != 0) {
                // Both the numeric result and the text result are negated, which reverses the
                // ascending name order.
                return -sortNum;
            }
            return -o1.mFolderName.compareToIgnoreCase(o2.mFolderName);
        }
    }

    public static class ComparableByFullPathAscending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            // Same two-step comparison as by name, applied to the full mFolderPath.
            int sortNum = CommonFunctions.sortStringByNumber(o1.mFolderPath, o2.mFolderPath);
            if (sortNum != 0) {
                return sortNum;
            }

            return o1.mFolderPath.compareToIgnoreCase(o2.mFolderPath);
        }
    }

    public static class ComparableByFullPathDescending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            int sortNum = CommonFunctions.sortStringByNumber(o1.mFolderPath, o2.mFolderPath);
            if (sortNum != 0) {
                return -sortNum;
            }

            return -o1.mFolderPath.compareToIgnoreCase(o2.mFolderPath);
        }
    }

    public static class ComparableByLastModificationDateAscending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            // getLastModificationDate may compute and cache a folder's date during the sort, and
            // it locks Globals.mItemsMutex while doing so.
            long o1LastModificationDate = o1.getLastModificationDate();
            long o2LastModificationDate = o2.getLastModificationDate();

            return (Long.compare(o1LastModificationDate, o2LastModificationDate));
        }
    }

    public static class ComparableByLastModificationDateDescending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            long o1LastModificationDate = o1.getLastModificationDate();
            long o2LastModificationDate = o2.getLastModificationDate();

            return (Long.compare(o2LastModificationDate, o1LastModificationDate));
        }
    }

    public static class ComparableCustomAscending implements Comparator<FolderAdapterItem> {
        @Override
        public int compare(FolderAdapterItem o1, FolderAdapterItem o2) {
            int result = returnAdditionalSorts(o1, o2);
            if (result != 0) {
                return result;
            }

            // The code treats position -1 specially. If either folder has a position other than
            // -1, the raw integers are compared, so a -1 folder sorts before positioned ones (-1
            // vs 3 gives -1). Two -1 folders are ordered by name, ignoring case.
            int position1 = CustomOrderManager.getPositionForPath(o1.mFolderPath);
            int position2 = CustomOrderManager.getPositionForPath(o2.mFolderPath);

            if (position1 != -1 || position2 != -1) {
                return Integer.compare(position1, position2);
            } else {
                return o1.mFolderName.compareToIgnoreCase(o2.mFolderName);
            }
        }
    }
}
