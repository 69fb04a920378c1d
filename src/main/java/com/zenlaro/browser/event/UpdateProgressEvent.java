/*
 * Event that carries two ints, diff and delay, both fixed at construction. Lombok supplies
 * getters, toString, and an equals/hashCode that also calls the superclass.
 */
package com.zenlaro.browser.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@SuppressWarnings("unused")
public class UpdateProgressEvent extends BaseEvent {
    private int diff;
    private int delay;

    public UpdateProgressEvent(int diff, int delay) {
        this.diff = diff;
        this.delay = delay;
    }
}
