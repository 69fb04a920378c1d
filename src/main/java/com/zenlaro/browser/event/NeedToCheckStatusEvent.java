/*
 * Subclass of BaseEvent with no fields, distinguished only by its class and inherited tag.
 */
package com.zenlaro.browser.event;

public class NeedToCheckStatusEvent extends BaseEvent {}
