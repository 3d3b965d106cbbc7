/*
 * Size-bounded map that keeps entries in access order and, whenever an insertion pushes the size
 * past mCapacity, drops the least recently used entry.
 */
package com.dordavio.quicksimplegallery.classes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    static final long serialVersionUID = 42L;

    protected int mCapacity;

    public LRUCache(int pCapacity) {
        // Passing true selects access order, so get and put move a key to the end of iteration and
        // the head is always the least recently used entry.
        super(pCapacity + 1, 1.1f, true);
        mCapacity = pCapacity;
    }

    public void setCapacity(int pCapacity) {
        this.mCapacity = pCapacity;
    }

    public int getCapacity() {
        return mCapacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mCapacity;
    }

    /**
     * Walks every entry to reach the last one, which is the most recently used or inserted.
     * Returns null when the map is empty.
     */
    public V getNewestValue() {
        Map.Entry<K, V> lastOne = null;

        Iterator<Map.Entry<K, V>> iterator = this.entrySet().iterator();
        while(iterator.hasNext()){
            lastOne = iterator.next();
        }

        if (lastOne != null) {
            return lastOne.getValue();
        }

        return null;
    }
}
