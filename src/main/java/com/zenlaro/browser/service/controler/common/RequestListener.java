/*
 * Callbacks for the outcome of one request; BaseController invokes at most one of them per execute
 * call.
 */
package com.zenlaro.browser.service.controler.common;

import com.zenlaro.browser.service.response.BaseResponse;

import retrofit2.Call;

public interface RequestListener<T> {
    void onRequestSuccess(final T result);

    void onRequestFailure(final BaseResponse baseResponse, int statusCode);

    void onServiceFailure(final Throwable t);

    void onNoInternetConnection(final Call<T> call);
}
