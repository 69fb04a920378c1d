/*
 * Copies the name, email and subscription out of an account response into a serializable value
 * with Lombok getters, equality and toString.
 */
package com.zenlaro.browser.model.entiy;

import com.zenlaro.browser.service.response.AccountResponse;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AccountInfo implements Serializable {

    String name;
    String email;
    AppSubscription subscription;


    public AccountInfo(AccountResponse response) {
        this.name = response.getName();
        this.email = response.getEmail();
        // Going through the AppSubscription copy constructor turns a null subscription in the
        // response into one with default values, not null.
        this.subscription = new AppSubscription(response.getAppSubscription());
    }
}
