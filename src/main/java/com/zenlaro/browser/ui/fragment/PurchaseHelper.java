/*
 * Holds the product IDs, their SKU details and the owned purchases keyed by SKU, and turns them
 * into list rows. Lombok generates the getters, toString and equality, plus a setter for the ID
 * list only.
 */
package com.zenlaro.browser.ui.fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class PurchaseHelper {
    private Map<String, SkuDetails> skuDetailsList = new HashMap<>(6);
    @Setter
    private List<String> idList = new ArrayList<>(6);
    private Map<String, Purchase> purchaseList = new HashMap<>(6);

    /**
     * Rows follow idList order, and an ID without details is skipped. For example, IDs [a,b,c]
     * with details for a and c give two rows, and each row's purchase is null unless that SKU is
     * owned.
     */
    public List<PurchaseItem> getPurchaseItems(){
        List<PurchaseItem> list = new ArrayList<>();
        if(!idList.isEmpty())
            for(String id : idList){
            if(skuDetailsList == null || skuDetailsList.get(id) == null)
                continue;
        list.add(new PurchaseItem(id,purchaseList == null?null:purchaseList.get(id),skuDetailsList.get(id)));
        }

        return list;
    }

    public String getType(String skuId) {
        // Returns the type from the stored details, or "NO TYPE" when no details have arrived for
        // that SKU.
        return skuDetailsList.get(skuId)==null?"NO TYPE":skuDetailsList.get(skuId).getType();
    }
}
