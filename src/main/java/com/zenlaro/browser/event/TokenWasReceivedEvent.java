/*
 * Event that holds a token string, set at construction and returned unchanged by getToken.
 */
package com.zenlaro.browser.event;

public class TokenWasReceivedEvent extends BaseEvent {
    private String token;

    public TokenWasReceivedEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
