/*
 * Gson-mapped response with the current server's settings: a nested Settings object holding the
 * location and the location image URL.
 */
package com.zenlaro.browser.service.response;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Model for representing settings parameters of current server.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ServerSettingsResponse extends BaseResponse {

    private Settings settings;

    @Getter
    @ToString
    @EqualsAndHashCode
    public class Settings {
        private String location;

        /**
         * Gson fills this field from the JSON key location_image, not from the field name.
         */
        @SerializedName("location_image")
        private String locationImageURL;
    }
}
