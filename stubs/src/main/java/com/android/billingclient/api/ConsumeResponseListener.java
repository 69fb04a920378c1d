// Stand-in for Play Billing's ConsumeResponseListener (1.x shape).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
