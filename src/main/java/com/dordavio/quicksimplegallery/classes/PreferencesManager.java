/*
 * Writes single app settings, most of them copied from static Globals fields, into
 * SharedPreferences, one key per method. Most methods use the private file named "preferences";
 * the toolbar, PIN-pattern and viewer-background methods write to the default preferences store
 * instead, so readers must open the same store for each key. Callers must update the Globals field
 * before calling, since each method saves whatever value the field holds at that moment. Every
 * write uses apply, which updates the in-memory values at once and writes to disk in the
 * background without reporting failure.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dordavio.quicksimplegallery.Globals;

public class PreferencesManager {


    public static void saveCustomBrightnessValue() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putFloat("customBrightnessValue", Globals.customBrightnessValue);
        editor.apply();
    }

    public static void saveFirstRunDateToPreferences(Context mContext) {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("firstRunDate", Globals.firstRunDate);
        editor.apply();
    }

    public static void saveShowInfoPanelToPreferences() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("showInfoPanel", Globals.showInfoPanel);
        editor.apply();
    }


    public static void saveLastBuildThatWeShowedWhatsNewDialogFor() {

        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // Saved as an int, so reading it back needs getInt; a reader using a different typed
        // getter on this key would throw ClassCastException.
        editor.putInt("lastShowedWhatsNewDialogBuildNumber", Globals.lastShowedWhatsNewDialogBuildNumber);
        editor.apply();
    }

    public static void saveLastBatchRenamePattern(){
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // putString accepts null, and a null pattern removes the key instead of storing it.
        editor.putString("lastBatchRenamePattern", Globals.lastBatchRenamePattern);
        editor.apply();
    }

    public static void saveLastTimeCheckedServerMessage() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // Time values such as this one are saved as longs, exactly as held in Globals; no
        // conversion happens here.
        editor.putLong("lastTimeCheckedServerMessage", Globals.lastTimeCheckedServerMessage);
        editor.apply();
    }

    /**
     * Unlike most methods here, the value comes from the position argument rather than from
     * Globals.
     */
    public static void saveLastUsedTabToPreferences(Context mContext, int position) {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("lastUsedTab", position);
        editor.apply();
    }

    /**
     * Saves the flag passed in, so Globals need not be updated beforehand.
     */
    public static void saveReceivedPermissionAtLeastOnceToPreferences(Context mContext, boolean newValue) {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("receivedPermissionAtLeastOnce", newValue);
        editor.apply();
    }

    public static void savePremiumTabRemovedToPreferences(Context mContext, boolean newValue) {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("premiumTabRemoved", newValue);
        editor.apply();
    }

    /**
     * Written to the default store, not the "preferences" file, so any reader must use
     * getDefaultSharedPreferences to see it.
     */
    public static void saveHideTopToolbarToPreferences() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(Globals.mApplicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("hideTopToolbar", Globals.hideTopToolbar);
        editor.apply();
    }

    /**
     * Like the toolbar flag, this one goes to the default store; reading it from the "preferences"
     * file would find no key and fall back to the reader's default.
     */
    public static void saveUsePinPatternProtectionToPreferences() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(Globals.mApplicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("usePinPatternProtection", Globals.usePinPatternProtection);
        editor.apply();
    }


    public static void saveDisplayedRemovedIncludedFoldersToPreferences() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("removedIncludedFoldersDialogDisplayed", Globals.removedIncludedFoldersDialogDisplayed);
        editor.apply();
    }

    public static void saveRemoveDuplicatedFoldersToPreferences() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("removeDuplicatedFolders", Globals.removeDuplicatedFolders);
        editor.apply();
    }

    public static void saveLastTimeAdShowed() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // The key lastTimeOnAppOpenedAdShowed differs from the field name, so readers must use the
        // key exactly as written here.
        editor.putLong("lastTimeOnAppOpenedAdShowed", Globals.lastTimeOnAppOpenAdShowed);
        editor.apply();
    }

    public static void saveLastTimeAppWillBeFreeShowed() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("lastTimeAppWillBeFreeMessageShowed", Globals.lastTimeAppWillBeFreeMessageShowed);
        editor.apply();
    }

    public static void saveMediaViewerBackground() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(Globals.mApplicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The int is saved as its decimal string, so whoever reads backgroundInImageViewer must
        // parse it back; 2 is stored as "2".
        editor.putString("backgroundInImageViewer", Integer.toString(Globals.backgroundInImageViewer));
        editor.apply();
    }

    public static void saveMediaFilter() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // The filter is stored as the JSON text from getJSONString, so Globals.mMediaFilter must
        // be set before this is called.
        editor.putString("mediaFilterJSON", Globals.mMediaFilter.getJSONString());
        editor.apply();
    }

    public static void savePreviousRunWasWithVersion() {
        SharedPreferences sharedPref = Globals.mApplicationContext
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // Stored as a long, so it must be read back with getLong under previousRunWasWithVersion.
        editor.putLong("previousRunWasWithVersion", Globals.previousRunWasWithVersion);
        editor.apply();
    }

}
