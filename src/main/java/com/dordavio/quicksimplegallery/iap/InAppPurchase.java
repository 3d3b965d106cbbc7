/*
 * Sells the app's one-time premium product and a basic subscription through the billing library,
 * and restores what the user already owns. performPurchaseFlow and queryPurchases both create the
 * client lazily and connect it before acting. The purchase path looks up product details through
 * querySku and then launches the billing flow; the client then calls back into onPurchasesUpdated,
 * which records each purchase with FullVersionManager and acknowledges it. The restore path
 * queries one-time purchases, then subscriptions, and rebuilds FullVersionManager from the merged
 * list. Results reach the rest of the app as local broadcasts, static flags in Globals and an
 * optional PurchaseFlowListener callback.
 */
package com.dordavio.quicksimplegallery.iap;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppPurchase implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener
{
    public static final String EZ_GALLERY_PREMIUM_UNLIMITED = "ezgallery_premium";
    public static final String ELITE_GALLERY_PREMIUM_UNLIMITED = "gallery_elite_pro";

    public static final String SUBSCRIPTION_BASIC = "basic_subscription";


    /**
     * Created lazily and set back to null when the service disconnects; mBillingClientDisconnected
     * tells each request whether a connection must be started first.
     */
    public BillingClient mBillingClient = null;
    /**
     * Evaluated once at class load, so the one-time product id is fixed by whichever variant
     * AppVersionsManager reports at that moment. startBillingFlowInternal uses this list to choose
     * between the INAPP and SUBS product types.
     */
    static ArrayList<String> inAppSKUs = new ArrayList<>(Arrays.asList(getDefaultSkuId()));
    static ArrayList<String> subscriptionSKUs = new ArrayList<>(Arrays.asList(SUBSCRIPTION_BASIC)) ;
    /**
     * Union of both lists, used when restoring purchases to skip products this class does not
     * sell.
     */
    static ArrayList<String> allSKUs;

    static
    {
        // Static initializers run in textual order, so both lists above are already filled when
        // they are copied here.
        allSKUs = new ArrayList<>();
        allSKUs.addAll(inAppSKUs);
        allSKUs.addAll(subscriptionSKUs);
    }

    /**
     * Starts true so the first request always opens a connection. The queryPurchases setup
     * callback sets it to false, and a service disconnect sets it back to true.
     */
    public boolean mBillingClientDisconnected = true;

    public interface PurchaseFlowListener
    {
        void onPurchaseUpdated();
    }

    /**
     * Called at the end of every onPurchasesUpdated call, whatever the response code.
     */
    PurchaseFlowListener mPurchaseFlowListener;

    Activity mActivity;

    public InAppPurchase(Activity aActivity)
    {
        mActivity = aActivity;
    }


    private BillingClient createBillingClient()
    {
        BillingClient.Builder builder;
        // With pending purchases enabled for one-time products, a purchase can first arrive as
        // PENDING and only later as PURCHASED; handlePurchase and doSomethingWithPurchasesList
        // treat the two states separately.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        builder = BillingClient.newBuilder(mActivity).enablePendingPurchases(pendingPurchasesParams)
                .setListener(this);

        BillingClient billingClient = builder.build();
        return billingClient;
    }

    /**
     * Example: on the elite pro variant this returns "gallery_elite_pro", otherwise
     * "ezgallery_premium".
     */
    public static String getDefaultSkuId()
    {
        if(AppVersionsManager.isGalleryElitePro())
            return ELITE_GALLERY_PREMIUM_UNLIMITED;

        return EZ_GALLERY_PREMIUM_UNLIMITED;
    }

    /**
     * Launches the purchase of the default one-time product. When the client is flagged as
     * disconnected, it connects first and starts the flow only if setup returns OK; any other
     * setup result ends without notice.
     */
    public void performPurchaseFlow()
    {
        if (mBillingClient == null && mBillingClientDisconnected)
            mBillingClient = createBillingClient();

        if(mBillingClientDisconnected)
        {
            mBillingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    if (billingResult.getResponseCode() ==  com.android.billingclient.api.BillingClient.BillingResponseCode.OK)
                    {
                        startBillingFlowInternal(getDefaultSkuId());

                    }
                }
                @Override
                public void onBillingServiceDisconnected()
                {
                }
            });
        }
        else
        {
            startBillingFlowInternal(getDefaultSkuId());
        }
    }


    public void onBillingClientConnected()
    {
    }



    public void processPurchaseUpdated()
    {

    }

    /**
     * On OK, each purchase goes to handlePurchase. On ITEM_ALREADY_OWNED, the list is passed to
     * FullVersionManager and the app is told it is purchased, with firstTimePurchase false because
     * the product was owned before. A user cancel changes nothing.
     */
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        if ((result.getResponseCode() ==  com.android.billingclient.api.BillingClient.BillingResponseCode.OK) && purchases != null)
        {
            for (Purchase purchase : purchases)
                handlePurchase(purchase);
        }
        else if (result.getResponseCode() ==  com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED)
        {

        }
        else if (result.getResponseCode() ==  com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            FullVersionManager.addInAppPurchases(purchases);
            processPurchaseUpdated();
            sendAppPurchasedNotification(false);
        }
        // Runs for every outcome, including cancel and errors, so the listener can refresh after
        // any flow result.
        if(mPurchaseFlowListener != null)
            mPurchaseFlowListener.onPurchaseUpdated();
    }

    /**
     * Records a completed purchase or announces a pending one; purchases in any other state only
     * reach processPurchaseUpdated and the acknowledgement check.
     */
    public void handlePurchase(Purchase purchase)
    {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            FullVersionManager.addPurchase(purchase);
            sendAppPurchasedNotification(true);
        }
        else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
        {
            sendPurchasePendingNotification();
        }

        processPurchaseUpdated();

        // Acknowledges each purchase that is not yet acknowledged, using its token; the response
        // arrives in onAcknowledgePurchaseResponse.
        if (!purchase.isAcknowledged())
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // A service disconnect may have set the client to null, in which case the
            // acknowledgement is skipped.
            if(mBillingClient != null)
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
        }

    }


    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {

    }

    /*
     *
     * Query Purchases
     *
     */

    void startBillingFlowInternal(final String aSkuId)
    {
        // Queries details for this single product, then launches the flow for the matching entry.
        // The type follows from membership in inAppSKUs: the default premium id is queried as
        // INAPP, and any other id, such as "basic_subscription", as SUBS.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(aSkuId);
        final boolean isInAppPurchase = inAppSKUs.contains(aSkuId);

        querySku(skuList, isInAppPurchase ? com.android.billingclient.api.BillingClient.ProductType.INAPP : com.android.billingclient.api.BillingClient.ProductType.SUBS, new SkuQueryListener()
        {
            @Override
            public void onSkusReceived(BillingResult billingResult, List<ProductDetails> skuDetailsList)
            {
                // A null list, from a failed query or a null result, launches nothing.
                if(skuDetailsList != null)
                {
                    for(final ProductDetails psd : skuDetailsList)
                    {
                        if(psd.getProductId().equals(aSkuId))
                        {
                            BillingFlowParams.ProductDetailsParams.Builder mProductDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(psd);

                            // A subscription flow needs an offer token. The first offer listed is
                            // used, so when a product has several offers, that one decides what is
                            // bought.
                            if(!isInAppPurchase && psd.getSubscriptionOfferDetails() != null && !psd.getSubscriptionOfferDetails().isEmpty())
                                mProductDetailsParamsBuilder.setOfferToken(psd.getSubscriptionOfferDetails().get(0).getOfferToken());

                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(
                                            Arrays.asList(
                                                    mProductDetailsParamsBuilder.build()
                                            )).build();

                            mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one product entry per id, all with the same type, and hands the details list to the
     * listener asynchronously. mBillingClient must be non-null and connected before this is
     * called.
     */
    public void querySku(ArrayList<String> skuList, String aInAppSkuType, final SkuQueryListener aSkuQueryListener)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for(String sku : skuList)
        {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(aInAppSkuType)
                    .build();
            products.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
        {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result)
            {
                // A null result is passed on as a null list, so listeners must handle null.
                List<ProductDetails> skuDetailsList = result == null ? null : result.getProductDetailsList();
                if (aSkuQueryListener != null)
                    aSkuQueryListener.onSkusReceived(billingResult, skuDetailsList);
            }
        });
    }

    /**
     * Does nothing while the client is flagged as connected; it acts again only after
     * onBillingServiceDisconnected resets the flags.
     */
    public void queryPurchases()
    {
        // If Billing Client was disconnected, we retry 1 time and if success, query the purchases
        if (mBillingClient == null && mBillingClientDisconnected)
            mBillingClient = createBillingClient();

        if(mBillingClientDisconnected)
        {
            mBillingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {

                    if (billingResult.getResponseCode() ==  com.android.billingclient.api.BillingClient.BillingResponseCode.OK)
                    {
                        // Cleared before querying so that performPurchaseFlow reuses this
                        // connection instead of starting another one.
                        mBillingClientDisconnected = false;
                        queryPurchasesInternalAsync();
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // Dropping the client makes the next performPurchaseFlow or queryPurchases
                    // build a fresh one, since both create a client only when it is null and
                    // flagged disconnected.
                    mBillingClient = null;
                    mBillingClientDisconnected = true;
                }
            });
        }
    }

    /**
     * The two queries run in sequence. The SUBS query starts inside the INAPP callback, so both
     * results are in the shared allPurchases list before doSomethingWithPurchasesList sees it,
     * once. Billing results are not checked.
     */
    private void queryPurchasesInternal()
    {
        if (mBillingClient == null)
            return;

        final ArrayList<com.android.billingclient.api.Purchase> allPurchases = new ArrayList<>();

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(com.android.billingclient.api.BillingClient.ProductType.INAPP).build();


        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener()
                {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                    {

                        allPurchases.addAll(purchases);
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(com.android.billingclient.api.BillingClient.ProductType.SUBS).build();


                        mBillingClient.queryPurchasesAsync(
                                queryPurchasesParams,
                                new PurchasesResponseListener()
                                {
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                                    {
                                        allPurchases.addAll(purchases);
                                        doSomethingWithPurchasesList(allPurchases);
                                    }
                                });
                    }
                });
    }

    private void doSomethingWithPurchasesList(ArrayList<com.android.billingclient.api.Purchase> purchasesList)
    {
        // Broadcasts InAppNotPurchased when nothing is owned, then goes on to rebuild state
        // anyway.
        if(purchasesList == null || purchasesList.size() == 0)
        {
            Intent intent = new Intent("com.dordavio.quicksimplegallery.InAppNotPurchased");
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
        }


        // Read before reset so that the later comparison can tell a newly found purchase from one
        // already known.
        boolean wasPurchasedAlready = FullVersionManager.isPurchasedByInAppPurchaseOrSubscription();

        if(purchasesList != null)
        {
            // Rebuilds from scratch. Only PURCHASED entries whose product is in allSKUs are added
            // back. Example: on the ez variant allSKUs is "ezgallery_premium" and
            // "basic_subscription", so a "gallery_elite_pro" purchase is skipped.
            FullVersionManager.reset();
            for (Purchase p : purchasesList)
            {
                // A purchase can cover several products; the pending broadcast goes out once for
                // each matching product.
                for (String sku : p.getSkus())
                {
                    if (p.getPurchaseState() ==  Purchase.PurchaseState.PENDING)
                    {
                        if (allSKUs.contains(sku))
                            sendPurchasePendingNotification();
                    }

                    if (p.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED)
                    {
                        if (allSKUs.contains(sku))
                            FullVersionManager.addPurchase(p);
                    }
                }
            }
        }

        boolean isPurchasedByInAppPurchaseOrSubscription = FullVersionManager.isPurchasedByInAppPurchaseOrSubscription();
        // firstTimePurchase is true only when ownership went from false to true in this pass. The
        // appPurchased broadcast is sent after every pass, even when nothing is owned.
        sendAppPurchasedNotification((wasPurchasedAlready == false &&  isPurchasedByInAppPurchaseOrSubscription == true));
        processPurchaseUpdated();
    }

    void queryPurchasesInternalAsync()
    {
        // Stops the restore chain when the client was dropped by a disconnect.
        if (mBillingClient == null)
            return;

        queryPurchasesInternal();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s)
    {

    }

    /*
     *
     * Notifications
     *
     */
    private void sendAppPurchasedNotification(boolean aFirstTimePurchase)
    {
        // Sets the static flags in Globals as well as broadcasting; the "firstTimePurchase" extra
        // carries the same value as Globals.isFirstTimePurchase.
        Globals.showPurchaseNotification = true;
        Globals.isFirstTimePurchase = aFirstTimePurchase;
        Intent intent = new Intent("com.dordavio.quicksimplegallery.appPurchased");
        intent.putExtra("firstTimePurchase", aFirstTimePurchase);
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
    }


    private void sendPurchasePendingNotification()
    {
        Intent intent = new Intent("com.dordavio.quicksimplegallery.appPurchasePending");
        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
    }


    public void setPurchaseFlowListener(PurchaseFlowListener aPurchaseFlowListener)
    {
        mPurchaseFlowListener = aPurchaseFlowListener;
    }


    /**
     * Callback for querySku; skuDetails is null when the query yields no result.
     */
    public interface SkuQueryListener
    {
        void onSkusReceived(com.android.billingclient.api.BillingResult result, List<ProductDetails> skuDetails);
    }
}
