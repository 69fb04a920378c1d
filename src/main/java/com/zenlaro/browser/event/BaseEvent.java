/*
 * Base type whose instance initializer stores each object's runtime simple class name as its tag.
 */
package com.zenlaro.browser.event;

public class BaseEvent {

    private String TAG;

    {
        TAG = getClass().getSimpleName();
    }
}
