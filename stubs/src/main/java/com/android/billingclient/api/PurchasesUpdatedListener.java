// Stand-in for Play Billing's PurchasesUpdatedListener (1.x shape).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
