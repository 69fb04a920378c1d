/*
 * Empty class with no fields and no BaseEvent parent, identified solely by its type.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class NewTORWasNotStarted {}
