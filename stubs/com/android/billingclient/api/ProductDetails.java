// Stand-in for Play Billing's ProductDetails: a product the store offers. The billing stand-in offers
// none, so nothing makes one.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    public static final class SubscriptionOfferDetails {
        private SubscriptionOfferDetails() {
        }

        public String getOfferToken() {
            return null;
        }
    }

    private ProductDetails() {
    }

    public String getProductId() {
        return null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }
}
