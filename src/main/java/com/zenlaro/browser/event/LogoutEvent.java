/*
 * Subclass of BaseEvent with no fields; its type and inherited tag are all it carries.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class LogoutEvent extends BaseEvent {}
