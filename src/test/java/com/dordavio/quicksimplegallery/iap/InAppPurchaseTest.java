/*
 * Checks that FullVersionManager's purchased and explorer-mode flags follow what the billing
 * client reports on each query of in-app purchases. BillingClient.setTestPurchases sets the
 * purchases the client returns, and InAppPurchase.queryPurchases reads them. Idling the main
 * looper afterwards lets the result reach FullVersionManager before the asserts run.
 */
package com.dordavio.quicksimplegallery.iap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    @After
    public void noPurchases() {
        // Clears the purchases set during a test so that a later test doesn't start with them.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
    }

    private static void queryPurchases() {
        // A plain Activity built without setup is enough to construct InAppPurchase.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new InAppPurchase(activity).queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumOnlyWhileTheStoreReportsAPurchase() throws Exception {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        queryPurchases();
        assertFalse(FullVersionManager.isPurchased());
        assertFalse(FullVersionManager.isExplorerModeEnabled());

        // A purchase of the default SKU id turns both flags on at the next query.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(
                new Purchase("{\"productId\":\"" + InAppPurchase.getDefaultSkuId() + "\",\"purchaseState\":0}", "")));
        queryPurchases();
        assertTrue(FullVersionManager.isPurchased());
        assertTrue(FullVersionManager.isExplorerModeEnabled());

        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
        // With no purchases reported again, the flag drops back, so the purchased state comes from
        // each query and is not kept between queries.
        queryPurchases();
        assertFalse(FullVersionManager.isPurchased());
    }
}
