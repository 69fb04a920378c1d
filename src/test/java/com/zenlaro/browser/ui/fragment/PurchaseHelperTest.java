/*
 * Checks that PurchaseHelper builds its purchase items in the order given to setIdList, leaving
 * out any id with no entry in its SKU details map. It also checks that getType gives a detailed
 * SKU's type and "NO TYPE" for an id without details.
 */
package com.zenlaro.browser.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void itemsKeepTheServersOrderAndSkipSkusWithoutDetails() {
        final PurchaseHelper helper = new PurchaseHelper();
        // This order (year, week, month) differs from the query's order (month, year), so the
        // assertions show which order the items follow.
        helper.setIdList(Arrays.asList("sub_year", "sub_week", "sub_month"));
        // details from the store for two of the three
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("sub_month", "sub_year"))
                .setType(BillingClient.SkuType.INAPP).build(), (code, details) -> {
                    for (SkuDetails item : details) {
                        helper.getSkuDetailsList().put(item.getSku(), item);
                    }
                });
        // Runs the tasks queued on Robolectric's main looper, where the query's listener is
        // expected to fill the map before the items are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<PurchaseItem> items = helper.getPurchaseItems();
        // Three ids give two items because sub_week has no details.
        assertEquals(2, items.size());
        assertEquals("sub_year", items.get(0).getId());
        assertEquals("sub_month", items.get(1).getId());
        assertNull(items.get(0).getPurchase());
        assertEquals(BillingClient.SkuType.INAPP, helper.getType("sub_month"));
        assertEquals("NO TYPE", helper.getType("sub_week"));
    }
}
