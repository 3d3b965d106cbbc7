/*
 * A settings screen for the app's theme and image viewer background, built from an XML preference
 * resource. Each change updates shared fields on Globals, and most also reset Globals.mThemeItems
 * and set Globals.restartApp. The three color pickers and the base custom theme choice also move
 * the "theme" list to ThemeManager.THEME_CUSTOM, so a custom color or base is never chosen while
 * another theme stays selected. Summaries are rebuilt from Globals after every change, not from
 * the stored preference values.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.preferences.ColorPickerPreference;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class ThemesSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first: every findPreference call below searches this inflated hierarchy.
        setPreferencesFromResource(R.xml.preferences_fragment_theme, rootKey);

        ListPreference pref = findPreference("theme");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The change listener runs before the library stores the new value, so
                // Globals.theme is set from arg1 here; otherwise setThemeSelectionDescription
                // would show the old name. ListPreference values are strings, so "3" parses to 3.
                Globals.mThemeItems.reset();
                Globals.restartApp = true;
                Globals.theme = Integer.parseInt((String) arg1);
                setThemeSelectionDescription();
                // Returning true lets the preference accept and keep the new value; false would
                // leave the old selection.
                return true;
            }
        });

        setCustomThemeListeners();

        // Summaries are set once on creation and then again by each listener after it updates
        // Globals.
        setThemeSelectionDescription();
        setThemeBackgroundColorDescription();
    }

    /**
     * Reads both names from Globals, so callers must update Globals.theme or
     * Globals.baseCustomTheme before calling it.
     */
    public void setThemeSelectionDescription(){
        Preference pref = findPreference("baseCustomTheme");
        pref.setSummary(ThemeManager.getThemeName(Globals.baseCustomTheme));

        pref = findPreference("theme");
        pref.setSummary(ThemeManager.getThemeName(Globals.theme));

    }

    private void setCustomThemeListeners() {
        Preference pref = findPreference("baseCustomTheme");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // Only a string value switches to the custom theme, but the restart flag below is
                // set for any value.
                if (arg1 instanceof String) {
                    ListPreference pref = findPreference("theme");
                    // setValue does not call the change listener of "theme", so Globals.theme and
                    // the reset are done by hand right after.
                    pref.setValue(Integer.toString(ThemeManager.THEME_CUSTOM));

                    Globals.theme = ThemeManager.THEME_CUSTOM;
                    Globals.mThemeItems.reset();
                    Globals.baseCustomTheme = Integer.parseInt((String) arg1);
                    setThemeSelectionDescription();
                }

                Globals.restartApp = true;

                return true;
            }
        });

        // Three color pickers follow one pattern: open a dialog seeded with the current global
        // color, then on selection store the color, save and refresh the swatch and summary.
        final ColorPickerPreference primaryColorPreference = findPreference("primaryColor");

        primaryColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The dialog starts on the current color, so confirming without moving changes
                // nothing visible, though the theme still switches to custom.
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setColor(Globals.customPrimaryColor)
                    .create();

                colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        ListPreference colorPreference = findPreference("theme");
                        colorPreference.setValue(Integer.toString(ThemeManager.THEME_CUSTOM));

                        // Cached theme items are cleared so they are rebuilt with the new primary
                        // color.
                        Globals.mThemeItems.reset();
                        Globals.customPrimaryColor = color;
                        Globals.theme = ThemeManager.THEME_CUSTOM;
                        // Saved explicitly because the color lives in Globals, not in a preference
                        // value the library stores.
                        CommonFunctions.savePreferences(Globals.mApplicationContext);
                        Globals.restartApp = true;

                        // The swatch is refreshed only after Globals.customPrimaryColor holds the
                        // new color.
                        primaryColorPreference.setColor();
                        primaryColorPreference.changed();

                        setThemeSelectionDescription();
                    }

                    // Closing the dialog without a choice leaves every setting as it was.
                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                // Shown through the activity's fragment manager, so this needs the fragment to be
                // attached.
                colorPickerDialog.show(getActivity().getSupportFragmentManager(), "primary color");
                return true;
            }
        });

        // Same flow as the primary color, applied to Globals.customAccentColor.
        final ColorPickerPreference accentColorPreference = findPreference("accentColor");

        accentColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setColor(Globals.customAccentColor)
                    .create();

                colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        ListPreference colorPreference = findPreference("theme");
                        colorPreference.setValue(Integer.toString(ThemeManager.THEME_CUSTOM));

                        Globals.mThemeItems.reset();
                        Globals.customAccentColor = color;
                        Globals.theme = ThemeManager.THEME_CUSTOM;
                        CommonFunctions.savePreferences(Globals.mApplicationContext);
                        Globals.restartApp = true;
                        accentColorPreference.setColor();
                        accentColorPreference.changed();

                        setThemeSelectionDescription();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                colorPickerDialog.show(getActivity().getSupportFragmentManager(), "accent color");
                return true;
            }
        });

        // Unlike the two theme colors, this one selects the custom image viewer background rather
        // than the custom theme, and it does not set Globals.restartApp.
        final ColorPickerPreference customImageViewerBackgroundColorPreference = findPreference("customImageViewerBackgroundColor");

        customImageViewerBackgroundColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setColor(Globals.customImageViewerBackgroundColor)
                    .create();

                colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        // Logs the color in base 16 as a signed int, so opaque red 0xFFFF0000
                        // (-65536) prints as "-10000".
                        Log.i("BI", "" + Integer.toString(color, 16));

                        ListPreference colorPreference = findPreference("backgroundInImageViewer");
                        // As with "theme", setValue does not call this preference's change
                        // listener, so Globals.backgroundInImageViewer is set by hand below.
                        colorPreference.setValue(Integer.toString(ThemeManager.IMAGE_VIEWER_BACKGROUND_CUSTOM));

                        Globals.mThemeItems.reset();
                        Globals.customImageViewerBackgroundColor = color;
                        Globals.backgroundInImageViewer = ThemeManager.IMAGE_VIEWER_BACKGROUND_CUSTOM;
                        CommonFunctions.savePreferences(Globals.mApplicationContext);
                        customImageViewerBackgroundColorPreference.setColor();
                        customImageViewerBackgroundColorPreference.changed();

                        setThemeBackgroundColorDescription();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                colorPickerDialog.show(getActivity().getSupportFragmentManager(), "customImageViewerBackgroundColor");
                return true;
            }
        });

        // Reuses the field-less local pref from above only by name; this is a separate preference.
        pref = findPreference("backgroundInImageViewer");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // Globals is updated before the summary, which reads from it.
                Globals.backgroundInImageViewer = Integer.parseInt((String) arg1);

                setThemeBackgroundColorDescription();

                // Saved here although the library also stores the value once true is returned.
                CommonFunctions.savePreferences(Globals.mApplicationContext);

                return true;
            }
        });
    }

    /**
     * The summary comes from ThemeManager.getBackgroundColor for the current global mode.
     */
    public void setThemeBackgroundColorDescription(){
        Preference pref = findPreference("backgroundInImageViewer");
        pref.setSummary(ThemeManager.getBackgroundColor(Globals.backgroundInImageViewer));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity is shared by several settings screens, so the title is reset on every
        // resume.
        getActivity().setTitle(R.string.prefs_themes);
    }
}
