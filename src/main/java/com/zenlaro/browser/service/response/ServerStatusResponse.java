/*
 * Response with the current server's status: IPv4 and IPv6 addresses, system status and message,
 * total seconds as text, and nested credentials.
 */
package com.zenlaro.browser.service.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Model for representing status parameters of current server.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ServerStatusResponse extends BaseResponse {
    private String ipv4;
    private String ipv6;
    private String sysstatus;
    private String sysmessage;
    /**
     * This is a String, so callers must parse it before doing arithmetic.
     */
    private String totalseconds;
    private Credentials credentials;
}
