// Stand-in for Google Play Billing: BillingClient (not the real library). It plays the store: it
// holds the user's purchases (none at first, so the app is unpaid), prices products from its own
// catalogue and answers every call on the main looper, as the real client answers asynchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // The store console: one-time products (productId -> formatted price).
    private static final Map<String, String> CATALOGUE = new HashMap<>();
    static {
        CATALOGUE.put("com.nt.futurebaby.removeads", "$2.99");
    }

    // What the store holds for this user, shared by every client as the real store is.
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean approveNext;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next launchBillingFlow succeeds, as if the user paid. */
    public static void approveNextPurchase() {
        // Unlike Play Billing, which shows its own purchase screen, this stub never asks the user;
        // this flag alone decides whether the next launchBillingFlow pays.
        approveNext = true;
    }

    /** For tests only: forgets every held purchase and any pending approval. */
    public static void reset() {
        purchases.clear();
        approveNext = false;
    }

    /**
     * The context is ignored here, while the real builder uses it to bind to the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * A no-op here; in the real library this turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Purchase held(String token) {
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The connection always succeeds with OK, unlike the real client, which can fail or
        // disconnect.
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) list.addAll(purchases);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            String price = CATALOGUE.get(p.productId);
            if (price != null && ProductType.INAPP.equals(p.productType)) {
                list.add(new ProductDetails(p.productId, price));
            }
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = new BillingResult(BillingResponseCode.OK);
        if (!approveNext) {
            // Without an approval, every purchase ends as USER_CANCELED, with no purchase screen
            // shown.
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return launched;
        }
        approveNext = false;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        purchases.add(purchase);
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = held(params.purchaseToken);
        if (p != null) purchases.remove(p);
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> l.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = held(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
