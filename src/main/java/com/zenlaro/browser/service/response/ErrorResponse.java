/*
 * Type of the errors field in BaseResponse; it declares no fields.
 */
package com.zenlaro.browser.service.response;

public class ErrorResponse {
}
