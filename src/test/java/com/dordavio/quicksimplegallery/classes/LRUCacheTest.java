/*
 * Checks LRUCache eviction with a capacity of two.
 */
package com.dordavio.quicksimplegallery.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LRUCacheTest {
    @Test
    public void evictsTheLeastRecentlyUsedEntry() {
        LRUCache<String, Integer> cache = new LRUCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a refreshes it, so b becomes least recently used and is dropped when c arrives.
        cache.get("a");
        cache.put("c", 3);
        assertFalse(cache.containsKey("b"));
        assertEquals(Integer.valueOf(3), cache.getNewestValue());
    }
}
