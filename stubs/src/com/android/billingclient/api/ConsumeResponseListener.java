package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume callback.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
