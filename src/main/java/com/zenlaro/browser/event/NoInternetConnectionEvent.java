/*
 * Event that keeps the Retrofit Call passed to its generic constructor, stored as a raw,
 * package-visible final field.
 */
package com.zenlaro.browser.event;

import retrofit2.Call;

public class NoInternetConnectionEvent extends BaseEvent {
    @SuppressWarnings("unused") final Call call;

    public <T> NoInternetConnectionEvent(Call<T> call) {
        this.call = call;
    }
}
