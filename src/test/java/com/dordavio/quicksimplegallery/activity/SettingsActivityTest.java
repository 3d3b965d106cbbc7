/*
 * Walks the settings list. For each key it clicks the matching preference, checks which page
 * fragment replaced the list, and pops back so the list is current again for the next key.
 * Afterwards it writes one preference and expects pausing the activity to copy that value into
 * Globals.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.GeneralSettingsFragment;
import com.dordavio.quicksimplegallery.fragments.SecuritySettingsFragment;
import com.dordavio.quicksimplegallery.fragments.StatusOverlayIconsSettingsFragment;
import com.dordavio.quicksimplegallery.fragments.ThemesSettingsFragment;
import com.dordavio.quicksimplegallery.fragments.UICustomizationSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensEachSettingsPageFromTheListAndHandsChangesToTheApp() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // keys and pages are parallel arrays: keys[i] must open pages[i], so both must keep the
        // same order and length.
        String[] keys = {"generalSettings", "uiCustomizationSettings", "themesSettings", "statusOverlayIconsSettings", "securitySettings"};
        Class<?>[] pages = {GeneralSettingsFragment.class, UICustomizationSettingsFragment.class, ThemesSettingsFragment.class,
                StatusOverlayIconsSettingsFragment.class, SecuritySettingsFragment.class};

        for (int i = 0; i < keys.length; i++) {
            PreferenceFragmentCompat list = (PreferenceFragmentCompat) current(activity);
            assertTrue(list instanceof SettingsActivity.SettingsListFragment);
            list.findPreference(keys[i]).performClick();
            // Fragment transactions started by the click are committed on the main looper, so the
            // new page appears only after the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], current(activity).getClass());
            // Without the immediate pop, the next round would find the page instead of the list
            // and fail its instanceof check.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }

        // Unlike apply, commit writes before returning, so the value is stored before pause is
        // called.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("protectDeletingFiles", true).commit();
        controller.pause();
        assertTrue(Globals.protectDeletingFiles);
    }

    private static Fragment current(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
