/*
 * Event that pairs a status string with a ServerSettingsResponse.Settings object, with Lombok
 * getters and equality. The constructor takes settings first and status second, which is the
 * reverse of the field order.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.service.response.ServerSettingsResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ServerGetSettingsEvent extends BaseEvent{

    private final String status;
    private final ServerSettingsResponse.Settings settings;

    public ServerGetSettingsEvent(ServerSettingsResponse.Settings settings, String status) {
        this.status = status;
        this.settings = settings;
    }
}
