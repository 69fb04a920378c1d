/*
 * Empty class without fields or a BaseEvent parent; its type is its only content.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class NewTORWasStarted {}
