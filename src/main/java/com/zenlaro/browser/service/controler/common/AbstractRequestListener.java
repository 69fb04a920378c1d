/*
 * Supplies default RequestListener behaviour: failures that arrive with a parsed error body are
 * ignored, while transport failures and offline calls are posted as sticky EventBus events, so
 * subscribers that register later still receive them. Subclasses still have to implement
 * onRequestSuccess.
 */
package com.zenlaro.browser.service.controler.common;

import com.zenlaro.browser.event.NoInternetConnectionEvent;
import com.zenlaro.browser.event.ShowMessageEvent;
import com.zenlaro.browser.service.response.BaseResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public abstract class AbstractRequestListener<T> implements RequestListener<T> {

    private static final String TAG = AbstractRequestListener.class.getSimpleName();

    @Override
    public void onRequestFailure(BaseResponse baseResponse, int statusCode) {

    }

    @Override
    public void onServiceFailure(Throwable t) {
        EventBus.getDefault().postSticky(new ShowMessageEvent("Service failure ", "Error: " + t.getLocalizedMessage()));
    }

    @Override
    public void onNoInternetConnection(Call<T> call) {
        EventBus.getDefault().postSticky(new NoInternetConnectionEvent(call));
    }
}
