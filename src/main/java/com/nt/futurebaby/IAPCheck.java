/*
 * Checks and sells the single remove-ads product through the Play Billing library and records the
 * result with Advertise.setPurchased. startIAPCheck shows a loader and waits 1.5 seconds. It then
 * marks the app unpurchased when offline, or connects the billing client, whose setup queries
 * owned purchases and product details asynchronously. dismissLoader ends the check by calling back
 * into the starting activity. handlePurchaseEvent launches the purchase flow from the cached
 * productDetails, and the update listener consumes and acknowledges new purchases, then closes
 * payment.pnt.
 */
package com.nt.futurebaby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class IAPCheck {

    //Tag
    public static final String TAG = "IAPCheckTAG";

    //Declaration
    static BillingClient billingClient;
    /**
     * Set only by queryPurchase when the result contains Constants.SKU; handlePurchaseEvent
     * launches a flow only while it is non-null.
     */
    public static ProductDetails productDetails;

    static loader mLoader;

    /**
     * Set by handlePurchaseEvent and read by the purchase listeners.
     */
    static boolean isFromPurchaseScreen;

    /**
     * Becomes true only after a successful product-details query; while it is false,
     * handlePurchaseEvent builds a new billing client.
     */
    public static boolean isInitPurchase = false;

    /**
     * Formatted price of Constants.SKU, copied into settings.purchasePriceFromSku by the same
     * query; it stays empty until then.
     */
    public static String purchasePriceforSKU = "";

    //----------------------- Init Purchase and Other -----------------------//

    public static IAPCheckCallback iapCheckCallback;

    /**
     * Implemented by the activity passed to startIAPCheck; dismissLoader invokes onIAPCheckEnd
     * when the check ends.
     */
    public interface IAPCheckCallback {
        void onIAPCheckEnd();
    }

    public static void startIAPCheck(Activity activity) {

        startLoader(activity);

        // The activity must implement IAPCheckCallback, or this cast throws ClassCastException
        // while the loader is already showing.
        iapCheckCallback = (IAPCheckCallback) activity;

        // The 1500 ms delay runs on the Handler of the calling thread's Looper; an offline device
        // is recorded as not purchased and the check ends at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDeviceOnline(activity)) {
                    initPurchase(activity);
                } else {
                    Advertise.setPurchased(activity, false);
                    dismissLoader();
                }
            }
        }, 1500);
    }

    /**
     * Returns true only when an active network exists and reports connected; no active network, or
     * any exception such as a null ConnectivityManager, gives false.
     */
    public static boolean isDeviceOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                Log.d(TAG, "isDeviceOnlineInSplash: <-- Network Type --> " + connectivityManager.getActiveNetworkInfo().getType());
                return connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void initPurchase(Activity context) {

        // Each call builds a new client that replaces the earlier one; its listener receives the
        // results of launchBillingFlow.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // A success with a purchase list passes every purchase to handlePurchase.
                        // ITEM_ALREADY_OWNED marks the app purchased and closes payment.pnt.
                        // Cancellation and other codes are only logged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            Log.e(TAG, "purchaseUpdateListener-- purchases-- " + purchases.toString());
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase, context);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Log.e(TAG, "purchaseUpdateListener-- USER_CANCELED-- ");
                            if (isFromPurchaseScreen) {

                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.e(TAG, "purchaseUpdateListener-- ITEM_ALREADY_OWNED-- ");
                            Advertise.setPurchased(context, true);
                            if (!payment.pnt.isFinishing()) {
                                payment.pnt.finish();
                            }
                        } else {
                            Log.e(TAG, "purchaseUpdateListener-- OTHER-- " + billingResult.getResponseCode());
                            if (isFromPurchaseScreen) {

                            }
                        }
                    }
                }).build();
        // The connection is asynchronous; on a disconnect the app is marked unpurchased and the
        // check ends.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected:Billing Service Disconnected");
                Advertise.setPurchased(context, false);
                dismissLoader();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished:Billing Setup Success");
                // Both queries are asynchronous, so dismissLoader and onIAPCheckEnd run before
                // their results reach the preferences or productDetails.
                isAlreadyPurchaseQuery(context);
                queryPurchase();
                dismissLoader();
            }
        });
    }

    //----------------------- Query Purchase -----------------------//

    // Check Purchase Already Purchase OR Not Purchase
    public static void isAlreadyPurchaseQuery(final Activity context) {
        // Skipped when the client is not ready, which leaves the stored flag unchanged.
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> " + list);

                    // Only the first returned purchase is inspected. If its products include
                    // Constants.SKU the app is marked purchased; an empty list or any other first
                    // product marks it unpurchased.
                    if (!list.isEmpty()) {
                        if (list.get(0).getProducts().contains(Constants.SKU)) {
                            Advertise.setPurchased(context, true);
                            Log.d(TAG, "onQueryPurchasesResponse: <--- Purchased --->");
                        } else {
                            Advertise.setPurchased(context, false);
                            Log.d(TAG, "onQueryPurchasesResponse: <--- Not Purchased --->");
                        }
                    } else {
                        Advertise.setPurchased(context, false);
                        Log.d(TAG, "onQueryPurchasesResponse: <--- Not Purchased --->");
                    }
                }
            });
        }
    }

    // Query Purchase And Fetch Purchase Details
    private static void queryPurchase() {

        // The request names one product, Constants.SKU, with type INAPP.
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Constants.SKU)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                        Log.d(TAG, "onProductDetailsResponse: <--- Response SKU --->" + billingResult.getResponseCode());
                        Log.d(TAG, "onProductDetailsResponse: <--- Response List SKU --->" + list);
                        // Code 0 is BillingResponseCode.OK; an error or an empty list leaves
                        // productDetails, the price and isInitPurchase as they were.
                        if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {

                            for (ProductDetails p : list) {
                                String skuId = p.getProductId();
                                Log.d(TAG, "onProductDetailsResponse: <--- SKU details --->" + skuId + "<--- Price ---> " + p.getOneTimePurchaseOfferDetails().getFormattedPrice());

                                // The match ignores case; if several products match, the last one
                                // is kept.
                                if (p.getProductId().equalsIgnoreCase(Constants.SKU)) {
                                    productDetails = p;
                                }
                            }
                            // The price is read from productDetails, the matching product, and is
                            // also copied into settings.
                            purchasePriceforSKU = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            settings.purchasePriceFromSku = purchasePriceforSKU;

                            isInitPurchase = true;
                        }
                    }
                });

    }

    //----------------------- handle Purchase -----------------------//

    // Acknowledge & Consume Purchase
    private static void handlePurchase(Purchase purchase, Activity context) {

        // Every purchase passed in is consumed by its token, whatever its state; a successful
        // consume marks the app purchased and closes payment.pnt.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onConsumeResponse-- Success-- ");
                    Advertise.setPurchased(context, true);
                    if (isFromPurchaseScreen) {

                    }
                    if (!payment.pnt.isFinishing()) {
                        payment.pnt.finish();
                    }
                }
                Log.e(TAG, "onConsumeResponse-- code-- " + billingResult.getResponseCode());
            }
        };

        billingClient.consumeAsync(consumeParams, listener);

        // A successful acknowledgement has the same effect as a successful consume: the flag is
        // set to true and payment.pnt is closed unless it is already finishing.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onConsumeResponse-- Success-- ");
                    Advertise.setPurchased(context, true);
                    if (isFromPurchaseScreen) {

                    }
                    if (!payment.pnt.isFinishing()) {
                        payment.pnt.finish();
                    }
                }
                Log.d(TAG, "onAcknowledgePurchaseResponse-- code-- " + billingResult.getResponseCode());
            }
        };

        // Acknowledgement is sent only for a PURCHASED purchase that is not yet acknowledged;
        // pending purchases are consumed above but not acknowledged here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            }
        }
    }

    //----------------------- Purchase Flow -----------------------//

    public static void handlePurchaseEvent(Activity context, boolean isFromPurchase) {

        // Stored before anything else, so the purchase listeners see which screen started this
        // flow.
        isFromPurchaseScreen = isFromPurchase;

        if (isDeviceOnline(context)) {

            // initPurchase connects asynchronously, so productDetails below stays null unless an
            // earlier query filled it, and then no flow is launched.
            if (!isInitPurchase) {
                initPurchase(context);
            }

            if (productDetails != null) {
                ImmutableList list = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(list)
                        .build();
                // The billing UI opens over context; its result arrives in the
                // PurchasesUpdatedListener set in initPurchase.
                billingClient.launchBillingFlow(context, billingFlowParams);


            }


        } else {

            // Show a toast message that the device is not connected to the internet
            Toast.makeText(context, "Connect To Internet", Toast.LENGTH_SHORT).show();

        }


    }

    //----------------------- Loader -----------------------//

    // This method is responsible for loading the loader
    public static void startLoader(Activity context) {
        // Each call replaces the field with a new loader, so dismissLoader can reach only the
        // latest one.
        mLoader = new loader(context);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    // This method is responsible for dismissing the loader
    public static void dismissLoader() {
        if (mLoader != null) {
            if (mLoader.isShowing()) {
                mLoader.dismiss();
            }
        }

        // Runs even when no loader is showing, and needs iapCheckCallback to have been set by
        // startIAPCheck; the offline, disconnect and setup-finished paths all end here.
        iapCheckCallback.onIAPCheckEnd();
    }
}
