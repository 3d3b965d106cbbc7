package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.dordavio.quicksimplegallery.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Premium state. The app is premium only while the billing code has recorded a purchase of one of
 * its products (in-app or subscription); the recorded products are kept in the "preferences" file.
 */
public class FullVersionManager {
    // days after the first run before the premium tab may be removed
    static final int NUM_DAYS_BEFORE_DISABLING_PREMIUM_TAB = 7;

    private static ArrayList<String> mPurchasedProducts = null;

    public static synchronized boolean isPurchased() {
        return isPurchasedByInAppPurchaseOrSubscription();
    }

    public static synchronized boolean isPurchasedByInAppPurchaseOrSubscription() {
        return !getPurchasedProducts().isEmpty();
    }

    /**
     * The explorer (nested folders) tab is a premium feature.
     */
    public static boolean isExplorerModeEnabled() {
        return isPurchased();
    }

    /**
     * Days left before the premium tab may be removed, counted from the first run (recorded now
     * when it has not been yet); 0 once they have passed.
     */
    public static int getNumDaysBeforeDisablingPremiumTab() {
        if (Globals.firstRunDate <= 0) {
            Globals.firstRunDate = System.currentTimeMillis();
            PreferencesManager.saveFirstRunDateToPreferences(Globals.mApplicationContext);
        }
        long daysSinceFirstRun = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - Globals.firstRunDate);
        return (int) Math.max(0, NUM_DAYS_BEFORE_DISABLING_PREMIUM_TAB - daysSinceFirstRun);
    }

    /**
     * Forgets the recorded purchases, before the ones the store reports now are added again.
     */
    public static synchronized void reset() {
        getPurchasedProducts().clear();
        save();
    }

    public static synchronized void addPurchase(Purchase purchase) {
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        for (String product : purchase.getSkus()) {
            if (!getPurchasedProducts().contains(product))
                getPurchasedProducts().add(product);
        }
        save();
    }

    public static synchronized void addInAppPurchases(List<Purchase> purchases) {
        if (purchases == null)
            return;

        for (Purchase purchase : purchases)
            addPurchase(purchase);
    }

    private static ArrayList<String> getPurchasedProducts() {
        if (mPurchasedProducts == null) {
            mPurchasedProducts = new ArrayList<>();
            String saved = getPreferences().getString(Globals.PREFERENCES_PURCHASED_INAAPPS_AND_SUBS, "");
            for (String product : TextUtils.split(saved, ","))
                mPurchasedProducts.add(product);
        }
        return mPurchasedProducts;
    }

    private static void save() {
        getPreferences().edit()
                .putString(Globals.PREFERENCES_PURCHASED_INAAPPS_AND_SUBS, TextUtils.join(",", mPurchasedProducts))
                .putBoolean(Globals.PREFERENCES_IS_PURCHASED, !mPurchasedProducts.isEmpty())
                .apply();
    }

    private static SharedPreferences getPreferences() {
        return Globals.mApplicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
}
