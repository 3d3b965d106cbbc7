package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.fragments.PremiumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasePremiumActivityTest {

    @Test
    public void showsThePremiumPageAndStaysUnpaidAfterBuy() {
        PurchasePremiumActivity activity = Robolectric.setupActivity(PurchasePremiumActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PremiumFragment);
        assertFalse(activity.findViewById(R.id.removePremiumButton).isEnabled());

        activity.findViewById(R.id.buyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FullVersionManager.isPurchased());
    }
}
