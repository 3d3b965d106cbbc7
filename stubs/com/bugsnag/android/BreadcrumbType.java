// Stand-in for Bugsnag's BreadcrumbType: the kind of a breadcrumb.
package com.bugsnag.android;

public enum BreadcrumbType {
    MANUAL,
    STATE
}
