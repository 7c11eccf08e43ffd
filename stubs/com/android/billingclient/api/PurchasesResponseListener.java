// Stand-in for Google Play Billing: PurchasesResponseListener, the answer to a purchases query (not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
