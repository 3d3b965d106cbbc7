/*
 * Static helpers for identifying the app. Fixed application-id strings are returned and compared
 * against a literal, the package name is read from the global application context, and a display
 * title is read from the manifest's meta-data. All of these are stateless and can be called in any
 * order, provided the global context is set before getPackageName.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dordavio.quicksimplegallery.Globals;

public class AppVersionsManager {
    public static String getEZGalleryApplicationId() {
        // Essential Gallery
        return "com.dordavio.essentialgallery";
    }

    public static String getGalleryEliteProApplicationId() {
        // Gallery Elite PRO
        return "com.dordavio.gallery.elite.pro";
    }

    public static String getGalleryEliteFreeApplicationId() {
        // Gallery Elite FREE
        return "com.dordavio.gallery.elite.free";
    }

    public static String getGalleryApplicationId() {
        // Gallery
        return "com.dordavio.gallery";
    }

    // Compared against this build's application id
    public static boolean isEZGallery() {
        return "com.dordavio.essentialgallery".equals(getEZGalleryApplicationId()); // Essential Gallery
    }

    public static boolean isGalleryElitePro() {
        return "com.dordavio.essentialgallery".equals(getGalleryEliteProApplicationId());
    }

    public static boolean isGallery() {
        return "com.dordavio.essentialgallery".equals(getGalleryApplicationId());
    }

    public static String getPackageName() {
        // Globals.mApplicationContext must be set before this is called.
        return Globals.mApplicationContext.getPackageName();
    }

    public static String getAppTitle(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in. The title comes from a
            // manifest meta-data entry named "appTitle", and a missing package gives an empty
            // string.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString("appTitle");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
