/*
 * Event that wraps one ServerStatusResponse, exposed through getResponse. It defines no equals
 * override, so two instances compare by identity.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.service.response.ServerStatusResponse;

public class ServerStatusEvent extends BaseEvent{

    private ServerStatusResponse response;

    public ServerStatusEvent(ServerStatusResponse response) {
        this.response = response;
    }

    public ServerStatusResponse getResponse() {
        return response;
    }
}
