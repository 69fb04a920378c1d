/*
 * Account response that adds name, email and subscription to the base fields; the subscription is
 * read from the app_subscription key, and equality includes the inherited fields.
 */
package com.zenlaro.browser.service.response;

import com.zenlaro.browser.model.entiy.AppSubscription;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class AccountResponse extends BaseResponse implements Serializable {
    String name;
    String email;
    @SerializedName("app_subscription")
    AppSubscription appSubscription;
}
