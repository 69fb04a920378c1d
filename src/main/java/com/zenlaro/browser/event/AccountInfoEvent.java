/*
 * Immutable event that carries one AccountInfo. Lombok generates its getter, its toString, and an
 * equals/hashCode that also calls the superclass versions.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.model.entiy.AccountInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AccountInfoEvent extends BaseEvent{

    final private AccountInfo account;

    public AccountInfoEvent(AccountInfo account) {
        this.account = account;
    }
}
