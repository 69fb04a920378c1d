/*
 * Request body pairing a purchase token with a product id; Lombok generates getters, equality and
 * toString from both fields.
 */
package com.zenlaro.browser.service.request.body;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class SubscriptionBody {

    private String purchase_token;
    private String product_id;

    public SubscriptionBody(String token, String product) {
        purchase_token = token;
        product_id = product;
    }
}
