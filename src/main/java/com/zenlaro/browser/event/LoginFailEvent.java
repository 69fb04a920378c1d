/*
 * Holds an optional message, which stays null when built with the no-argument constructor. It has
 * no BaseEvent parent.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class LoginFailEvent {

    private String message = null;

    public LoginFailEvent() {
    }

    public LoginFailEvent(String message) {
        this.message = message;
    }
}
