package com.zenlaro.browser.event;

/**
 * Event that start burning identity
 */

public class BurnIdentityEvent extends BaseEvent {
}
