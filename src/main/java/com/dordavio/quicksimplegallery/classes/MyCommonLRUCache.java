/*
 * Cache whose eviction check runs while locked on the cache itself and reports an overflow once
 * the entry count passes mCapacity.
 */
package com.dordavio.quicksimplegallery.classes;

import java.util.Map;

public class MyCommonLRUCache<A, B> extends LRUCache<A, B> {

    static final long serialVersionUID = 41L;

    MyCommonLRUCache(int capacity) {
        super(capacity);
    }

    @Override
    protected  boolean removeEldestEntry(Map.Entry<A, B> eldest)  {
        synchronized (this) {
            return size() > mCapacity;
        }
    }
}
