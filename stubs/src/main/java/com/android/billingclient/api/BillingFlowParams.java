// Stand-in for Play Billing's BillingFlowParams (1.x shape): what a purchase flow is asked to buy.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Values sit in package-private fields without getters, unlike the library's class, which offers
 * getSku() and getSkuType().
 */
public class BillingFlowParams {
    final String sku;
    final String skuType;
    final ArrayList<String> oldSkus;

    private BillingFlowParams(Builder builder) {
        sku = builder.sku;
        skuType = builder.skuType;
        oldSkus = builder.oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String skuType;
        private ArrayList<String> oldSkus;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
