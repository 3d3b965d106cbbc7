// Stand-in for Firebase Crashlytics, a crash-reporting service not reachable here: it keeps the custom
// keys it is given in memory and sends nothing.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final Map<String, Object> mCustomKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public synchronized void setCustomKey(String key, int value) {
        mCustomKeys.put(key, value);
    }
}
