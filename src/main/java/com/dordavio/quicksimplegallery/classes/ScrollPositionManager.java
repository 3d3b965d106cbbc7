/*
 * Remembers one scroll position per tag in a static map that lives as long as the process; a later
 * set for the same tag replaces the earlier value.
 */
package com.dordavio.quicksimplegallery.classes;

import java.util.HashMap;

public class ScrollPositionManager {
    static HashMap<String, Integer> mPositionsMap = new HashMap<>();

    public static void setScrollPosition(String tag, int position) {
        // Null tags are never stored, so getScrollPosition(null) always yields -1.
        if (tag == null) {
            return;
        }

        mPositionsMap.put(tag, position);
    }

    public static int getScrollPosition(String tag) {
        // Returns -1 when no position is stored for the tag
        Integer number;

        number = -1;
        if(mPositionsMap.containsKey(tag)){
            Integer obtainedPosition = mPositionsMap.get(tag);
            if(obtainedPosition != null){
                number = obtainedPosition;
            }
        }


        return number;
    }

}
