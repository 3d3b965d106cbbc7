package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

/**
 * The settings screen: a list of the settings pages, each opened in place (back returns to the
 * list). The values the pages save reach Globals whenever this screen goes to the background.
 */
public class SettingsActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        setUpToolbar();

        if (savedInstanceState == null) {
            // A PIN entered in an earlier visit does not unlock the protected settings of this one.
            Globals.mAlreadyInputPinInPreferences = false;
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SettingsListFragment()).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), preference.getFragment());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonFunctions.loadDefaultSharedPreferences();
    }

    public static class SettingsListFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_list, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            getActivity().setTitle(R.string.listOfFolders_settings);
        }
    }
}
