/*
 * Empty class with no state and no BaseEvent parent, identified only by its type.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class WeHaveNotGottenTorNodes {
}
