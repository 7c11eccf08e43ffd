/*
 * Runs the app's Google Play Billing checks through static state shared by all callers.
 * startIAPCheck connects a BillingClient, queries owned in-app purchases and then subscriptions,
 * acknowledges unacknowledged purchases, and passes the owned result to Advertise before calling
 * onIAPCheckEnd on the starting activity. queryPurchaseDetails separately fetches prices and
 * periods for every configured product ID, in-app first and then subscriptions, into
 * productInfoMap and then calls onDetailsFetchFinished. handlePurchaseClickEvent launches the
 * purchase flow from those cached details. The flags subChecked and subDetailsFetched order the
 * two query phases, and iapFinished gates the end callback.
 */
package com.nt.futurebaby;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IAPCheckNew {

    public static final String TAG = "IAPCheckTAG";
    /**
     * Set to true only when onProductDetailsQueryFinished accepts the fetched details; while it is
     * false, handlePurchaseClickEvent starts a new billing connection before buying.
     */
    public static boolean isInitPurchase;
    /**
     * Set from the activity passed to queryPurchaseDetails and called once the product-detail
     * queries finish.
     */
    public static DetailsFetchCallback detailsFetchCallback;
    /**
     * Set from the activity passed to startIAPCheck and called through dismissLoader when the
     * ownership check ends.
     */
    public static IAPCheckCallback iapCheckCallback;
    public static boolean isFirstTimePurchase = true;
    /**
     * Shared by every query and purchase method; each initPurchase call replaces it with a new
     * client.
     */
    static BillingClient billingClient;
    /**
     * Set on each purchase click; when true, a successful acknowledgement or an already-owned
     * result finishes payment.pnt if that activity is still alive.
     */
    static boolean isFromPurchaseScreen;
    public static boolean isSplashComplete;
    /**
     * Keyed by product ID and filled by the detail queries; getProductType and
     * handlePurchaseClickEvent read it, and a missing key makes a purchase click fail with a
     * toast.
     */
    public static Map<String, ProductInfo> productInfoMap = new HashMap<>();
    /**
     * Armed just before dismissLoader is called and cleared by it, so each check run raises
     * onIAPCheckEnd once.
     */
    public static boolean iapFinished = false;
    public static ArrayList<String> inAppProductIds = new ArrayList<>();
    public static ArrayList<String> subsProductIds = new ArrayList<>();
    /**
     * False while the in-app purchase query is running and true once the subscription query has
     * been requested.
     */
    public static boolean subChecked;
    /**
     * False during the in-app detail phase and true once the subscription detail phase has
     * started.
     */
    public static boolean subDetailsFetched;

    /**
     * The activity must implement IAPCheckCallback, or the cast throws ClassCastException. When
     * the device is offline, no billing call is made and the check ends at once.
     */
    public static void startIAPCheck(Activity activity) {
        iapCheckCallback = (IAPCheckCallback) activity;
        inAppProductIds.add("com.nt.futurebaby.removeads");

        Advertise.setPurchased(activity, false);

        if (isDeviceOnline(activity)) {
            initPurchase(activity);
        } else {
            iapFinished = true;
            dismissLoader(activity);
        }
    }

    /**
     * Returns false when there is no active network or when the lookup throws, for example without
     * the network-state permission.
     */
    public static boolean isDeviceOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                Log.d(TAG, "isDeviceOnlineInSplash: <-- Network Type --> " +
                        connectivityManager.getActiveNetworkInfo().getType());
                return connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The client accepts pending one-time purchases, and its listener handles results from
     * launchBillingFlow. The connection listener leads to the ownership queries only on an OK
     * setup; any other result ends the check so the waiting activity is not left on its loader.
     */
    public static void initPurchase(Activity context) {
        Log.d(TAG, "initPurchase:<---Purchase Init--->");
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // Each returned purchase goes through handlePurchase, which acknowledges
                        // it and reports ownership once the acknowledgement succeeds.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            Log.e(TAG, "purchaseUpdateListener-- purchases-- "+purchases.toString());
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase,context);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Log.e(TAG, "purchaseUpdateListener-- USER_CANCELED-- ");
                            if(isFromPurchaseScreen){
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.e(TAG, "purchaseUpdateListener-- ITEM_ALREADY_OWNED-- ");
                            // An already-owned product counts as bought, so true is passed
                            // straight away without an acknowledgement.
                            Advertise.setPurchased(context, true);
                            if(isFromPurchaseScreen){
                                if(payment.pnt != null && !payment.pnt.isDestroyed() && !payment.pnt.isFinishing()){
                                    payment.pnt.finish();
                                }
                            }
                        } else {
                            Log.e(TAG, "purchaseUpdateListener-- OTHER-- "+billingResult.getResponseCode());
                            if(isFromPurchaseScreen){
                            }
                        }
                    }
                }).build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection ends the check; the ownership flag keeps whatever value was
                // last set.
                Log.e(TAG, "onBillingServiceDisconnected:Billing Service Disconnected");
                iapFinished = true;
                dismissLoader(context);

            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished:Billing Setup Success");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isAlreadyPurchaseQuery(context);
                    return;
                }
                iapFinished = true;
                dismissLoader(context);
            }
        });
    }

    /**
     * Resetting subChecked makes the in-app query below be followed by exactly one subscription
     * query. When the client is not ready, nothing runs and onIAPCheckEnd is not raised.
     */
    public static void isAlreadyPurchaseQuery(Activity activity) {
        if (billingClient.isReady()) {
            subChecked = false;
            queryPurchases(BillingClient.ProductType.INAPP, activity);
        }

    }

    private static void queryPurchases(@BillingClient.ProductType final String productType,Activity context) {

        // Called twice per check, first for INAPP and then, from inside its own callback, for
        // SUBS.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> "+list);

                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            if(!list.isEmpty()){
                                //user has one of the purchase
                                for(Purchase purchase:list) {
                                    handlePurchase(purchase,context);
                                    // Only the first product ID of each purchase is matched
                                    // against the configured lists. Pending purchases pass through
                                    // handlePurchase but do not set the flag.
                                    if (productType.equals(BillingClient.ProductType.INAPP) && inAppProductIds.contains(purchase.getProducts().get(0))) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            Advertise.setPurchased(context, true);
                                            Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> One-Time Purchased");

                                        }

                                    } else if (productType.equals(BillingClient.ProductType.SUBS) && subsProductIds.contains(purchase.getProducts().get(0))) {
                                        //user has purchased subscription
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            Advertise.setPurchased(context, true);
                                            Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> Subscribed");

                                        }
                                    }
                                }
                            }
                        }

                        // Runs whether or not the response was OK. First callback: subChecked is
                        // false, so it flips to true and the SUBS query starts. Second callback:
                        // it ends the check and calls dismissLoader.
                        if (!subChecked) {
                            subChecked = true;
                            queryPurchases(BillingClient.ProductType.SUBS, context);
                        } else {
                            iapFinished = true;


                            // The flag is read back and written again with the same value, and the
                            // result is logged.
                            if (!Advertise.isPurchased(context)) {
                                Advertise.setPurchased(context, false);
                                Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> Not purchased");
                            } else {
                                Advertise.setPurchased(context, true);
                                Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> purchased");

                            }
                            dismissLoader(context);
                        }

                    }
                });

    }

    /**
     * The activity must implement DetailsFetchCallback. Resetting subDetailsFetched starts the
     * two-phase fetch at the in-app phase.
     */
    public static void queryPurchaseDetails(Activity context) {
        detailsFetchCallback = (DetailsFetchCallback) context;
        subDetailsFetched = false;
        queryProductDetails(inAppProductIds, BillingClient.ProductType.INAPP);
        Log.d(TAG, "queryPurchaseDetails: <--- INAPP details fetching started --->");
    }

    /**
     * When the list is empty, it moves straight to the next phase. Example: inAppProductIds holds
     * one ID and subsProductIds is empty. The single in-app request finishes at index 0,
     * subDetailsFetched becomes true, and this method runs again with the empty subscription list,
     * which reaches onProductDetailsQueryFinished.
     */
    private static void queryProductDetails(ArrayList<String> productIds, String productType) {
        if (productIds.isEmpty()) {
            Log.d(TAG, "queryProductDetails: <--- " + productType + " type IDs are empty --->");
            //if inapp IDs are empty and we need to fetch subs data
            if(!subDetailsFetched){
                subDetailsFetched = true;
                queryProductDetails(subsProductIds, BillingClient.ProductType.SUBS);

            }else {//if subs IDs are also empty
                onProductDetailsQueryFinished();
            }
            return;
        }
        // Sends one asynchronous request per product ID, each carrying a single-product list.
        for (int i = 0; i < productIds.size(); i++) {
            ImmutableList.Builder productList = ImmutableList.builder();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIds.get(i))
                    .setProductType(productType)
                    .build());


            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList.build()).build();
            // The lambda needs an effectively final copy of the loop index to recognise the last
            // request's callback.
            int index = i;
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull
                                                             BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!productDetailsList.isEmpty()) {

                            for (ProductDetails productDetails : productDetailsList) {


                                ProductInfo productInfo = new ProductInfo(productDetails);


                                if (productType.equals(BillingClient.ProductType.INAPP)) {
                                    // Throws NullPointerException if an in-app product has no
                                    // one-time offer details.
                                    productInfo.price = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                                    processSubscriptionDetails(productDetails, productInfo);
                                }
                                // A later response for the same ID replaces the earlier entry.
                                productInfoMap.put(productDetails.getProductId(), productInfo);
                            }
                        }
                    }
                    Log.d(TAG, "onProductDetailsResponse: <---All Details fetched for: " + productType + " --->");

                    // Only the callback for the last index moves on to the subscription phase, or
                    // ends the fetch once subscriptions are done. A non-OK response still counts
                    // toward this.
                    if (index == productIds.size() - 1) {
                        //final round
                        if(!subDetailsFetched){
                            subDetailsFetched = true;
                            queryProductDetails(subsProductIds, BillingClient.ProductType.SUBS);

                        }else {
                            onProductDetailsQueryFinished();
                        }
                    }
                }
            });
        }

    }

    /**
     * Reads only the first pricing phases of the first subscription offer. When there are none,
     * price, period and trialDays stay null.
     */
    private static void processSubscriptionDetails(ProductDetails productDetails, ProductInfo productInfo) {
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        List<ProductDetails.PricingPhase> pricingPhaseList = null;

        if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
            pricingPhaseList = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
        }

        if (pricingPhaseList != null && !pricingPhaseList.isEmpty()) {
            ProductDetails.PricingPhase firstPricingPhase = pricingPhaseList.get(0);
            String billingPeriod = firstPricingPhase.getBillingPeriod();
            int billingCycleCount = firstPricingPhase.getBillingCycleCount();
            int recurrenceMode = firstPricingPhase.getRecurrenceMode();

            // a single finite cycle first phase is treated as the trial period
            if (billingCycleCount == 1 && recurrenceMode == 2) {
                // Recurrence mode 2 is the library's finite-recurring value. Example: a first
                // phase P7D with one cycle gives trialDays "7", and price and period come from the
                // second phase if there is one.
                productInfo.trialDays = parsePeriodToDays(billingPeriod);

                if (pricingPhaseList.size() > 1) {
                    ProductDetails.PricingPhase secondPricingPhase = pricingPhaseList.get(1);
                    productInfo.price = secondPricingPhase.getFormattedPrice();
                    productInfo.period = parseBillingPeriod(secondPricingPhase.getBillingPeriod());
                }
            } else {
                // Without a trial, the first phase itself supplies the price and billing period.
                productInfo.price = firstPricingPhase.getFormattedPrice();
                productInfo.period = parseBillingPeriod(billingPeriod);
            }
        }
    }

    /**
     * Uses java.time from API 26 and the ThreeTen backport below it. Only the days field is read:
     * "P7D" gives "7", "P1W" parses to 7 days and gives "7", and "P1M" gives "0".
     */
    private static String parsePeriodToDays(String period) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String.valueOf(java.time.Period.parse(period).getDays());
        } else {
            return String.valueOf(org.threeten.bp.Period.parse(period).getDays());
        }
    }

    /**
     * Only the months field of the ISO-8601 period is read: "P1M" gives "1" and "P6M" gives "6",
     * while units written as years or weeks add nothing.
     */
    private static String parseBillingPeriod(String period) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String.valueOf(java.time.Period.parse(period).getMonths());
        } else {
            return String.valueOf(org.threeten.bp.Period.parse(period).getMonths());
        }
    }

    /**
     * Accepts the result when every in-app ID or every subscription ID has an entry. With
     * subsProductIds empty, the second containsAll holds for any map. If neither holds, no
     * callback is raised and isInitPurchase stays false.
     */
    public static void onProductDetailsQueryFinished() {

        if (productInfoMap.keySet().containsAll(inAppProductIds) || productInfoMap.keySet().containsAll(subsProductIds)) {
            Log.d(TAG, "onProductDetailsQueryFinished: <--- got both details --->");
            isInitPurchase = true;
            detailsFetchCallback.onDetailsFetchFinished();
        }

    }

    /**
     * The listener is built here so that a successful acknowledgement can mark the purchase as
     * owned and close the payment screen for this activity.
     */
    private static void handlePurchase(Purchase purchase,Activity context) {

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onAcknowledgePurchaseResponse-- Success-- ");
                    Advertise.setPurchased(context, true);


                    if (isFromPurchaseScreen){
                        if(payment.pnt != null &&  !payment.pnt.isDestroyed() && !payment.pnt.isFinishing() ){
                            payment.pnt.finish();
                        }
                    }

                }
                Log.d(TAG, "onAcknowledgePurchaseResponse-- code-- " + billingResult.getResponseCode());
            }
        };

        // Only completed purchases that are not yet acknowledged are sent for acknowledgement.
        // Pending ones, and ones already acknowledged, are skipped here.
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

    /**
     * Details must already be in productInfoMap from queryPurchaseDetails. Each failure path shows
     * a toast and returns before any billing flow starts.
     */
    public static void handlePurchaseClickEvent(Activity context, boolean isFromPurchase, String productId) {

        isFromPurchaseScreen = isFromPurchase;
        if (!isDeviceOnline(context)) {
            Toast.makeText(context, "Please check your internet and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new connection runs asynchronously, and the flow below uses whichever client
        // billingClient holds at that moment.
        if (!isInitPurchase) {
            initPurchase(context);
        }

        ProductInfo productInfo = productInfoMap.get(productId);
        if (productInfo == null || productInfo.productDetails == null) {
            Toast.makeText(context, "Billing Failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null type cannot occur after the null check above, because getProductType returns null
        // only for a missing entry.
        String productType = getProductType(productId);
        if (productType == null) {
            Toast.makeText(context, "Billing Failed!", Toast.LENGTH_SHORT).show();
            return;
        }

        ImmutableList billingFlowParamsProductDetailsParams = null;

        // An in-app product needs only its details, while a subscription must also carry an offer
        // token.
        if (productType.equals(BillingClient.ProductType.INAPP)) {
            billingFlowParamsProductDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productInfo.productDetails)
                                    .build()
                    );
        } else if (productType.equals(BillingClient.ProductType.SUBS)) {
            billingFlowParamsProductDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productInfo.productDetails)
                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                    // for a list of offers that are available to the user
                                    .setOfferToken(getOfferTokenForSubscription(productInfo.productDetails))
                                    .build()
                    );
        }

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(billingFlowParamsProductDetailsParams)
                        .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(context, billingFlowParams);

    }

    /**
     * Takes the token of the first offer and returns an empty string when the product has no
     * subscription offers.
     */
    private static String getOfferTokenForSubscription(ProductDetails productDetails) {
        String offerToken = "";
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
            offerToken = subscriptionOfferDetails.get(0).getOfferToken();
        }
        return offerToken;
    }

    /**
     * Infers the type from the parsed fields: an entry with neither trialDays nor period counts as
     * in-app, and any other entry as a subscription. Returns null for an unknown ID.
     */
    @BillingClient.ProductType
    public static String getProductType(String productId) {
        ProductInfo productInfo = productInfoMap.get(productId);
        if (productInfo != null) {
            if (productInfo.trialDays == null && productInfo.period == null) {
                //INAPP
                return BillingClient.ProductType.INAPP;
            } else {
                //SUBS
                return BillingClient.ProductType.SUBS;
            }
        }
        return null;
    }

    /**
     * Holds one product's details together with display strings; trialDays and period are set only
     * for subscriptions.
     */
    public static class ProductInfo {
        public ProductDetails productDetails;
        public String trialDays;
        public String price;
        public String period;

        public ProductInfo(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }
    }



    /**
     * Fires only when iapFinished is set and clears it right away. Example: the offline path sets
     * true and then calls this, so the callback runs once; a second call before the flag is set
     * again does nothing.
     */
    public static void dismissLoader(Activity activity) {
        if (iapFinished) {
            iapFinished = false;
            iapCheckCallback.onIAPCheckEnd();

        }
    }

    /**
     * Implemented by the activity passed to startIAPCheck.
     */
    public interface IAPCheckCallback {
        void onIAPCheckEnd();
    }

    /**
     * Implemented by the activity passed to queryPurchaseDetails.
     */
    public interface DetailsFetchCallback {
        void onDetailsFetchFinished();
    }

    interface ProductDetailsCallback {
        void onResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }
}
