/*
 * Row data for the purchase list: the SKU ID, its details, and the purchase if the user owns it,
 * otherwise null.
 */
package com.zenlaro.browser.ui.fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
class PurchaseItem{
    private Purchase purchase;
    private SkuDetails skuDetails;
    private String id;

    PurchaseItem(String id, Purchase purchase, SkuDetails skuDetails){
        this.id = id;
        this.purchase = purchase;
        this.skuDetails = skuDetails;
    }
}
