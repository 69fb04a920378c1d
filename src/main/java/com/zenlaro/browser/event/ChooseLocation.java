/*
 * Empty class with no fields and no BaseEvent parent, so only its type carries meaning.
 */
package com.zenlaro.browser.event;

public class ChooseLocation {
}
