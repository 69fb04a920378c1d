/*
 * Response carrying one token; equality and hashing also include the BaseResponse fields.
 */
package com.zenlaro.browser.service.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Simple class for representing token.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class TokenResponse extends BaseResponse {
    String token;
}
