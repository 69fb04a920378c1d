/*
 * Subclass of BaseEvent with no fields, so its class and inherited tag are its whole content.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class ServerCreatedEvent extends BaseEvent {}
