package com.zenlaro.browser.service.response;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * This is just a wrapper for {@link TokenResponse}
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public class LoginResponse extends TokenResponse {
}
