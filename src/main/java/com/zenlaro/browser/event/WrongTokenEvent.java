/*
 * Subclass of BaseEvent with no fields; only its type and inherited tag identify it.
 */
package com.zenlaro.browser.event;

@SuppressWarnings("unused")
public class WrongTokenEvent extends BaseEvent {
}
