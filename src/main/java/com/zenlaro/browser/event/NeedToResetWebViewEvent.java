/*
 * Empty class with no state and no BaseEvent parent; only its type distinguishes it.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class NeedToResetWebViewEvent {
}
