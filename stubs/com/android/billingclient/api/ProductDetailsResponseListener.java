// Stand-in for Play Billing's ProductDetailsResponseListener: the answer to a product-details query.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
