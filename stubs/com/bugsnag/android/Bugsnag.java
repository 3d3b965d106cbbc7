// Stand-in for the Bugsnag crash-reporting client (com.bugsnag.android), a service not reachable here.
// It keeps what it is given in memory (metadata, breadcrumbs, reported errors) and sends nothing.
package com.bugsnag.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Bugsnag {
    // Bugsnag's default cap on breadcrumbs; the oldest go first.
    private static final int MAX_BREADCRUMBS = 100;

    private static final Map<String, Map<String, Object>> sMetadata = new HashMap<>();
    private static final List<Breadcrumb> sBreadcrumbs = new ArrayList<>();
    private static final List<Event> sEvents = new ArrayList<>();

    private static final class Breadcrumb {
        final String message;
        final Map<String, Object> metadata;
        final BreadcrumbType type;

        Breadcrumb(String message, Map<String, Object> metadata, BreadcrumbType type) {
            this.message = message;
            this.metadata = metadata;
            this.type = type;
        }
    }

    private Bugsnag() {
    }

    public static void leaveBreadcrumb(String message) {
        leaveBreadcrumb(message, new HashMap<>(), BreadcrumbType.MANUAL);
    }

    public static synchronized void leaveBreadcrumb(String message, Map<String, Object> metadata, BreadcrumbType type) {
        sBreadcrumbs.add(new Breadcrumb(message, new HashMap<>(metadata), type));
        if (sBreadcrumbs.size() > MAX_BREADCRUMBS)
            sBreadcrumbs.remove(0);
    }

    public static synchronized void addMetadata(String section, String key, Object value) {
        Event.put(sMetadata, section, key, value);
    }

    // The report is kept with the metadata of the moment, as the real client would send it.
    public static synchronized void notify(Throwable exception) {
        sEvents.add(new Event(exception, sMetadata));
    }
}
