/*
 * Builds the general settings screen from the general_preferences XML and wires its click
 * handlers. Two entries open the same folder-list activity, told by an extra whether to show
 * included or excluded folders, and both mark the host activity's result as RESULT_OK. A third
 * entry opens the folder permission screen. The "followNoMediaFile" checkbox may only be unchecked
 * after the current PIN or pattern is entered, unless it was already entered in this session. The
 * startup screen entry is removed when AppVersionsManager.isGallery() is true.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.IncludedExcludedFoldersActivity;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.setPermissions.SetFolderPermissionsActivity;

public class GeneralSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_preferences, rootKey);

        PreferenceScreen generalScreen = findPreference("generalScreen");

        protectPreferenceWithPinPattern("followNoMediaFile");

        Preference includedFolders = findPreference("includedFolders");

        // The lookups can return null if the XML has no entry with the key, so each listener is
        // only attached when found.
        if (includedFolders != null) {
            includedFolders.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), IncludedExcludedFoldersActivity.class);
                    // The same activity serves both lists; the boolean extra picks which one it
                    // edits.
                    intent.putExtra("isIncludedFolders", true);
                    startActivity(intent);

                    // Marks the result before this screen finishes, so whichever activity started
                    // it for a result sees RESULT_OK.
                    setOKResult();
                    return true;
                }
            });
        }

        Preference excludedFolders = findPreference("excludedFolders");

        if (excludedFolders != null) {
            excludedFolders.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), IncludedExcludedFoldersActivity.class);
                    intent.putExtra("isIncludedFolders", false);
                    startActivity(intent);

                    setOKResult();
                    return true;
                }
            });
        }

        Preference folderPermissions = findPreference("folderPermissions");

        if (folderPermissions != null) {
            folderPermissions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SetFolderPermissionsActivity.class);
                    // Unlike the folder list entries, this one leaves the host activity's result
                    // unchanged.
                    intent.putExtra("showNeedPermissionFolders", false);
                    getActivity().startActivity(intent);
                    return true;
                }
            });
        }

        if (AppVersionsManager.isGallery()) {
            Preference startupScreenPreference = findPreference("startupScreen");
            // Runs after every lookup, so the key must exist on generalScreen for the removal to
            // take effect.
            generalScreen.removePreference(startupScreenPreference);
        }
    }

    /**
     * getActivity() is null once the fragment is detached, which is why it is checked first.
     */
    private void setOKResult() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * The checkbox has already toggled by the time this listener runs, so isChecked() holds the
     * state the user just chose. Checking needs no PIN. Unchecking is reverted at once and only
     * applied after the dialog confirms the PIN or pattern.
     */
    void protectPreferenceWithPinPattern(final String key) {
        CheckBoxPreference checkBoxPreference = findPreference(key);

        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Once set, this flag makes every later click in this session pass through
                    // without asking again.
                    if (Globals.mAlreadyInputPinInPreferences) { //the user has already input the correct PIN pattern
                        return true;
                    }

                    if (!Globals.usePinPatternProtection) {
                        return true;
                    }

                    //Means it's using PIN pattern protection

                    final CheckBoxPreference caller = (CheckBoxPreference) preference;

                    if (caller.isChecked()) { //the user has just checked it, no PIN pattern needed
                        return false;
                    } else { //the user has just unchecked it: keep it checked until the PIN pattern is input
                        // Reverting before the dialog opens means a cancelled dialog leaves the
                        // box checked, because onDialogCanceled changes nothing.
                        caller.setChecked(true);
                    }

                    // The dialog receives the stored protection string and the PIN-or-pattern
                    // flag, and it checks the user's input against them.
                    final PinPatternDialogFragment pinPatternDialog = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);

                    pinPatternDialog.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
                        @Override
                        public void onDialogCanceled() {
                            //nothing to do here
                        }

                        @Override
                        public void onPinPatternCorrect() {
                            //If he canceled it, it will be still true
                            caller.setChecked(false);

                            //Allows him to change all preferences and go back into the app and change everything.
                            Globals.mAlreadyInputPinInPreferences = true;
                        }
                    });

                    pinPatternDialog.show(getActivity().getSupportFragmentManager(), "pinPatternDialog");

                    // Returning false lets the click continue to the fragment's normal handling.
                    // The checkbox stays checked until onPinPatternCorrect runs.
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored after returning from a screen that
        // changed it.
        getActivity().setTitle(R.string.prefs_main);
    }
}
