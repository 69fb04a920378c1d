/*
 * Request body whose location field takes the location id argument.
 */
package com.zenlaro.browser.service.request.body;

public class ServerSettingsBody {

    private String location;

    public ServerSettingsBody(String locationId) {
        this.location = locationId;
    }
}
