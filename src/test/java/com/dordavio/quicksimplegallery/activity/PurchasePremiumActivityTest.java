/*
 * Opens the premium purchase screen and checks two things: its container holds the premium page,
 * and the remove-premium button starts out disabled, which the test name ties to the page's first
 * days.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.PremiumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasePremiumActivityTest {

    @Test
    public void showsThePremiumPageWhoseTabCannotBeRemovedInItsFirstDays() {
        PurchasePremiumActivity activity = Robolectric.setupActivity(PurchasePremiumActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PremiumFragment);
        assertFalse(activity.findViewById(R.id.removePremiumButton).isEnabled());
    }
}
