/*
 * Event that holds one token string, with a Lombok getter, toString and equals/hashCode. The class
 * has no setter, so the token is fixed once the event is constructed.
 */
package com.zenlaro.browser.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class LoginEvent extends BaseEvent{
    private String token;

    @SuppressWarnings("unused")
    public LoginEvent(String token) {
        this.token = token;
    }
}
