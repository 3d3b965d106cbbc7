// Stand-in for Play Billing's ProductDetails: a product the store offers. The billing stand-in offers
// none, so nothing makes one.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;

        SubscriptionOfferDetails(String offerToken) {
            mOfferToken = offerToken;
        }

        public String getOfferToken() {
            return mOfferToken;
        }
    }

    private final String mProductId;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        mProductId = productId;
        mSubscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return mProductId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }
}
