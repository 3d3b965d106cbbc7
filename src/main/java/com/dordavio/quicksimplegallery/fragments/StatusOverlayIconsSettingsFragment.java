/*
 * Shows the status overlay icon settings, built entirely from an XML preference resource, and sets
 * the activity title each time the fragment resumes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.dordavio.quicksimplegallery.R;

public class StatusOverlayIconsSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.status_overlay_icons_preferences, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.prefs_statusOverlayIcons);
    }
}
