// Stand-in for Bugsnag's Event: one error report with its metadata, kept in memory (nothing is sent).
package com.bugsnag.android;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final Throwable mOriginalError;
    private final Map<String, Map<String, Object>> mMetadata = new HashMap<>();

    Event(Throwable originalError, Map<String, Map<String, Object>> metadata) {
        mOriginalError = originalError;
        for (Map.Entry<String, Map<String, Object>> section : metadata.entrySet())
            mMetadata.put(section.getKey(), new HashMap<>(section.getValue()));
    }

    public void addMetadata(String section, String key, Object value) {
        put(mMetadata, section, key, value);
    }

    // As in Bugsnag, a null value removes the key.
    static void put(Map<String, Map<String, Object>> metadata, String section, String key, Object value) {
        Map<String, Object> values = metadata.get(section);
        if (values == null) {
            values = new HashMap<>();
            metadata.put(section, values);
        }
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }
}
