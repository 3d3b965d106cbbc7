/*
 * Drives the settings screen under Robolectric to check the PIN flow of PinPatternDialogFragment.
 * Turning the protection switch on opens the dialog, and a PIN must be entered twice, matching,
 * before Globals.usePinPatternProtection and currentProtectionString are set and the dialog
 * closes. Turning the switch off opens a verify dialog that clears protection once the saved PIN
 * is typed. Keys are pressed by finding the PinLockView in the dialog's views and, inside it, the
 * Button whose text is the key. The main looper is idled after each click so fragment transactions
 * and view updates finish before the next step.
 */
package com.dordavio.quicksimplegallery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.preference.SwitchPreferenceCompat;

import com.andrognito.pinlockview.PinLockView;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinPatternDialogFragmentTest {

    @Test
    public void pinIsCreatedTwiceThenVerifiedToTurnProtectionOff() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Clicking securitySettings replaces this fragment in fragmentContainer with
        // SecuritySettingsFragment, so the same id is looked up again after idling.
        SettingsActivity.SettingsListFragment list = (SettingsActivity.SettingsListFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
        list.findPreference("securitySettings").performClick();
        idle();
        SecuritySettingsFragment security = (SecuritySettingsFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
        SwitchPreferenceCompat protection = security.findPreference("usePinPatternProtection");

        protection.performClick();
        idle();
        PinPatternDialogFragment dialog = (PinPatternDialogFragment) fragmentManager.findFragmentByTag("pinPatternDialog");
        // The two entries differ, so protection stays off and the dialog stays open for another
        // try.
        enterAndCheck(dialog, "1234");
        enterAndCheck(dialog, "5678");
        assertFalse(Globals.usePinPatternProtection);
        assertTrue(dialog.isAdded());

        // Two matching entries set the PIN, check the switch and dismiss the dialog.
        enterAndCheck(dialog, "4321");
        enterAndCheck(dialog, "4321");
        assertTrue(Globals.usePinPatternProtection);
        assertEquals("4321", Globals.currentProtectionString);
        assertTrue(protection.isChecked());
        assertNull(fragmentManager.findFragmentByTag("pinPatternDialog"));

        protection.performClick();
        idle();
        PinPatternDialogFragment verifyDialog = (PinPatternDialogFragment) fragmentManager.findFragmentByTag("pinPatternDialog");
        assertNotNull(verifyDialog);
        // Verifying needs no check-mark press: typing the four saved digits alone turns protection
        // off.
        enter(verifyDialog, "4321");
        assertFalse(Globals.usePinPatternProtection);
        assertFalse(protection.isChecked());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterAndCheck(PinPatternDialogFragment dialog, String pin) {
        enter(dialog, pin);
        press(dialog, "\u2713");
    }

    private static void enter(PinPatternDialogFragment dialog, String pin) {
        for (char digit : pin.toCharArray())
            press(dialog, String.valueOf(digit));
    }

    private static void press(PinPatternDialogFragment dialog, String key) {
        findKey(findPinLockView(dialog.getView()), key).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree; returns the first PinLockView found, or null.
     */
    private static PinLockView findPinLockView(View view) {
        if (view instanceof PinLockView)
            return (PinLockView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PinLockView found = findPinLockView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Button findKey(View view, String key) {
        // contentEquals compares the String key with the button's CharSequence text, which need
        // not be a String.
        if (view instanceof Button && key.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findKey(((ViewGroup) view).getChildAt(i), key);
                if (found != null)
                    return found;
            }
        return null;
    }
}
