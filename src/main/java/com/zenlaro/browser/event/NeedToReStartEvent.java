/*
 * Event that carries an Android string resource id, read back through getId. The no-argument
 * constructor delegates with R.string.server_not_reachable, so that resource is the default.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.R;

public class NeedToReStartEvent extends BaseEvent {
    private int id = 0;
    private String comment;
    private int idTitle = 0;
    public NeedToReStartEvent(int message) {
        this.id = message;
    }

    public NeedToReStartEvent() {
        this(R.string.server_not_reachable);
    }

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }
}
