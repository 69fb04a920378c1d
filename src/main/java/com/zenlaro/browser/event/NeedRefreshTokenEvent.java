/*
 * Event that pairs a raw Retrofit Call with a raw RequestListener, both final. @SuppressWarnings
 * covers the raw-type warnings, and Lombok supplies getters, toString and equals/hashCode over
 * both fields.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.service.controler.common.RequestListener;

import lombok.Data;
import lombok.EqualsAndHashCode;
import retrofit2.Call;

@Data
@EqualsAndHashCode(callSuper = true)
@SuppressWarnings({"unused", "unchecked"})
public class NeedRefreshTokenEvent extends BaseEvent{
    private final Call call;
    private final RequestListener listener;

    public NeedRefreshTokenEvent(Call call, RequestListener listener) {
        this.call = call;
        this.listener = listener;
    }
}
