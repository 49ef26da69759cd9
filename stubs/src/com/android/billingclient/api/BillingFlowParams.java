/*
 * Keeps only the sku. The type passed to setType is dropped, unlike Play Billing's params, which
 * keep it.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase flow parameters: the product and its type.
 */
public class BillingFlowParams {
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
