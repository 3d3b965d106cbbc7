/*
 * Builds the security settings screen from an XML resource and attaches click handlers. Clearing
 * the recycle bin asks for confirmation first. Three checkbox preferences require the current PIN
 * or pattern before they can be turned off, and the protection switch either verifies the current
 * code to turn protection off or starts creating a new code to turn it on. The handlers share
 * state through Globals: usePinPatternProtection, currentProtectionString, isUsingPin, and
 * mAlreadyInputPinInPreferences, which once set by a correct entry lets later checkbox clicks skip
 * the prompt.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

public class SecuritySettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.security_preferences, rootKey);

        Preference clearRecycleBinPreference = findPreference("clearRecycleBin");
        // Each lookup is null-checked, so a key absent from the XML just leaves that handler
        // unattached.
        if (clearRecycleBinPreference != null) {
            clearRecycleBinPreference.setOnPreferenceClickListener(preference -> {
                CustomizableDialogFragment dialog = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(CommonFunctions.getString(R.string.general_confirm),
                        CommonFunctions.getString(R.string.preferences_confirmClearRecycleBin));
                // The recycle bin is emptied only from the Yes button; cancel merely closes the
                // dialog.
                dialog.addPositiveButton(R.string.general_yes, () -> {
                    CommonFunctions.emptyRecycleBin(getActivity());
                    dialog.dismiss();
                });
                dialog.addNeutralButton(R.string.general_cancel, dialog::dismiss);
                dialog.show(getActivity().getSupportFragmentManager(), "customizable_dialog");
                return true;
            });
        }

        protectPreferenceWithPinPattern("protectHiddenFiles");
        protectPreferenceWithPinPattern("protectDeletingFiles");
        protectPreferenceWithPinPattern("protectWholeApp");

        SwitchPreferenceCompat usePinPatternPreference = findPreference("usePinPatternProtection");
        if (usePinPatternPreference != null)
            usePinPatternPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // androidx toggles a two-state preference before calling its click listener,
                    // so the switch already shows the new state here; it is reset below to match
                    // the global flag, and the dialog callbacks flip it later.
                    if (Globals.usePinPatternProtection) {
                        // Protection can be turned off only while no folders are locked; otherwise
                        // an error dialog says it cannot be disabled.
                        if (Globals.mLockedFolders.size() <= 0) {
                            PinPatternDialogFragment fragment = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);
                            fragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
                                @Override
                                public void onPinPatternCorrect() {
                                    // On a correct entry the stored code is cleared and the
                                    // disabled state saved before the switch is unchecked.
                                    Globals.currentProtectionString = "";
                                    Globals.usePinPatternProtection = false;
                                    CommonFunctions.savePreferences(Globals.mApplicationContext);
                                    ((SwitchPreferenceCompat)preference).setChecked(false);
                                    Globals.mAlreadyInputPinInPreferences = true;
                                }

                                @Override
                                public void onDialogCanceled() {
                                }
                            });

                            fragment.show(getActivity().getSupportFragmentManager(), "pinPatternDialog");
                        } else {
                            CustomizableDialogFragment fragment = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(CommonFunctions.getString(R.string.general_error),
                                    CommonFunctions.getString(R.string.prefs_canNotDisablePinPattern));
                            fragment.addPositiveButton(R.string.general_ok, fragment::dismiss);
                            fragment.show(getActivity().getSupportFragmentManager(), "customizable_dialog");
                        }
                    } else {
                        // ask to create a new pin pattern
                        CommonFunctions.askForNewPinPassword(getActivity().getSupportFragmentManager(), new PinPatternDialogFragment.OnNewPinPatternListener() {
                            @Override
                            public void onPinCreated(String pin) {
                                ((SwitchPreferenceCompat)preference).setChecked(true);
                            }

                            @Override
                            public void onPatternCreated(String pattern) {
                                ((SwitchPreferenceCompat)preference).setChecked(true);
                            }
                        });
                    }
                    ((SwitchPreferenceCompat)preference).setChecked(Globals.usePinPatternProtection);
                    return true;
                }
            });
    }

    /**
     * The checkbox has already toggled when this listener runs. Turning it on is allowed freely;
     * turning it off is undone and happens only after the current PIN or pattern is entered
     * correctly. No prompt appears when protection is off or a code was already entered on this
     * screen.
     */
    void protectPreferenceWithPinPattern(String key) {
        CheckBoxPreference checkBoxPreference = findPreference(key);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (Globals.mAlreadyInputPinInPreferences)
                        return true;

                    if (!Globals.usePinPatternProtection)
                        return true;

                    CheckBoxPreference checkboxPreference = (CheckBoxPreference)preference;
                    if (checkboxPreference.isChecked()) {
                        return false;
                    } else {
                        // Re-checks the box so it stays on while the dialog is open; only
                        // onPinPatternCorrect clears it.
                        checkboxPreference.setChecked(true);
                        PinPatternDialogFragment fragment = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);
                        fragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
                            @Override
                            public void onPinPatternCorrect() {
                                ((CheckBoxPreference)preference).setChecked(false);
                                Globals.mAlreadyInputPinInPreferences = true;
                            }

                            @Override
                            public void onDialogCanceled() {
                            }
                        });

                        fragment.show(getActivity().getSupportFragmentManager(), "pinPatternDialog");
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title on every resume, so it is restored whenever this screen becomes visible
        // again.
        getActivity().setTitle(R.string.prefs_security);
    }
}
