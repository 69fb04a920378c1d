/*
 * Holds one boolean result fixed at construction. It has no accessor and no BaseEvent parent.
 */
package com.zenlaro.browser.event;

public class ResetPasswordEvent {
    @SuppressWarnings("unused")
    private final boolean result;

    public ResetPasswordEvent(boolean result) {
        this.result = result;
    }
}
