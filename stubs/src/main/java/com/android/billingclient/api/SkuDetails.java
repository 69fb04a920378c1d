// Stand-in for Play Billing's SkuDetails (1.x shape): a product's sku, type and a title made from the sku.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** "monthly_plan" -> "Monthly plan". */
    public String getTitle() {
        String words = sku.replaceAll("[._-]+", " ").trim();
        return words.isEmpty() ? sku : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
