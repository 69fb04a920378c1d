/*
 * Subclass of BaseEvent with no fields, carrying only its type and inherited tag.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class SshTunnelNotStartedEvent extends BaseEvent {}
