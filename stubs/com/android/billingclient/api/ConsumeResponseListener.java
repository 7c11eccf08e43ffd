// Stand-in for Google Play Billing: ConsumeResponseListener, the answer to a consume (not the real library).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
