/*
 * Subclass of BaseEvent with no fields; it carries only its type and inherited tag.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class ReLaunchedServerEvent extends BaseEvent {}
