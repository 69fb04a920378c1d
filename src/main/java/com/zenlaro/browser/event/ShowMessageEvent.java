/*
 * Event that holds message text, with an optional title and an optional button title. Both
 * constructors set missing strings to empty rather than null; for example, new
 * ShowMessageEvent("Hi") gives title "" and titleButton "". Neither constructor sets idTitle or
 * idMessage, so both stay 0.
 */
package com.zenlaro.browser.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@SuppressWarnings("unused")
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ShowMessageEvent extends BaseEvent {
    private String title;
    private String message;
    private String titleButton;
    private int idTitle;
    private int idMessage;

    public ShowMessageEvent(String message) {
        this.message = message;
        title = "";
        titleButton = "";
    }

    public ShowMessageEvent(String title, String message) {
        this.message = message;
        this.title = title;
        titleButton = "";
    }
}
