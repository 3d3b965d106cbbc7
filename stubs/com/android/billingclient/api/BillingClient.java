// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), a store service that
// cannot be reached here. It answers as a store where nothing was bought: connecting succeeds, purchase
// queries give empty lists and no product is offered. Only a test's own call to setTestPurchases hands it
// a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    // Purchases the store answers with, by product type. Empty unless a test sets them.
    private static final Map<String, List<Purchase>> sTestPurchases = new HashMap<>();

    /**
     * Test hook, not part of the real library: the purchases of the given product type that
     * queryPurchasesAsync answers with from now on. Null or an empty list makes that type unpaid again.
     */
    public static synchronized void setTestPurchases(String productType, List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty())
            sTestPurchases.remove(productType);
        else
            sTestPurchases.put(productType, new ArrayList<>(purchases));
    }

    private static synchronized List<Purchase> getPurchases(String productType) {
        List<Purchase> purchases = sTestPurchases.get(productType);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Answers come on the main thread, after the call returns, as the real client's do.
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = getPurchases(params.getProductType());
        mHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    // No product is on offer, so the list is always empty.
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        mHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(new ArrayList<>())));
    }

    // Nothing is on offer, so no purchase screen opens; the purchases listener hears the failure too.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        if (mListener != null)
            mHandler.post(() -> mListener.onPurchasesUpdated(result, null));
        return result;
    }

    // The store keeps no state to change: acknowledging does nothing.
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    }
}
