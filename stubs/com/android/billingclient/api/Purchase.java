// Stand-in for Play Billing's Purchase: one purchase, read from the store's JSON record as the real class
// reads it ("productIds" or "productId", "purchaseToken", "purchaseState" where 4 means pending,
// "acknowledged"). The billing stand-in never makes one; only a test builds one and hands it to
// BillingClient.setTestPurchases.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mJson.optString("token", mJson.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged", true);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = mJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++)
                skus.add(productIds.optString(i));
        } else if (mJson.has("productId")) {
            skus.add(mJson.optString("productId"));
        }
        return skus;
    }
}
