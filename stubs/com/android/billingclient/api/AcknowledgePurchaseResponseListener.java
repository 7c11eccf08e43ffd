// Stand-in for Google Play Billing: AcknowledgePurchaseResponseListener, the answer to an acknowledge (not the real library).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
