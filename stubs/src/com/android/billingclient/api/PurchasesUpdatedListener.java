package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase flow result callback.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
