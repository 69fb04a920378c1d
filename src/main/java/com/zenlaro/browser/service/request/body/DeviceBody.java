/*
 * Request body holding a device id under the field name device_id.
 */
package com.zenlaro.browser.service.request.body;

public class DeviceBody {

    private String device_id;

    public DeviceBody(String deviceId) {
        this.device_id = deviceId;
    }

}
