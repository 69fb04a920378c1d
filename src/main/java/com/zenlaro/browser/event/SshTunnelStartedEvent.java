/*
 * Subclass of BaseEvent with no fields; its class and inherited tag are all it holds.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class SshTunnelStartedEvent extends BaseEvent {}
