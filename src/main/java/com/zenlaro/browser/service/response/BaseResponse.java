/*
 * Common fields of server responses, also used to parse error bodies; code is filled in through
 * setCode with the HTTP status.
 */
package com.zenlaro.browser.service.response;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class BaseResponse {

    protected String message = null;
    protected String error = null;
    @SerializedName("statusCode")
    protected int statusCode = 0;
    protected ErrorResponse errors;
    protected String status;
    protected int code = 0;

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Includes only the parts that differ from their defaults: code 404 with message "x" gives "
     * Error code: 404 Message: x", and all defaults give an empty string.
     */
    @Override
    public String toString() {
        return (code != 0 ? " Error code: " + code : "") +
                (statusCode != 0 ? " Status code: " + statusCode : "") +
                (message != null ? " Message: " + message : "") +
                (error != null ? " Error: " + error : "");
    }


}
