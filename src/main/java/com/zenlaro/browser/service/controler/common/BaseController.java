/*
 * Runs Retrofit calls asynchronously, skipping any call whose URL matches one already in flight,
 * and routes each outcome to a RequestListener. execute first checks connectivity. Then, under the
 * class lock, it records the call in a shared static list and enqueues it. The callback removes
 * the call from that list on success or failure before it notifies the listener. Error bodies are
 * parsed into BaseResponse. The token-refresh, wrong-token and expired-subscription status codes
 * become sticky EventBus events instead of listener failures.
 */
package com.zenlaro.browser.service.controler.common;

import android.content.Context;

import com.zenlaro.browser.event.NeedRefreshTokenEvent;
import com.zenlaro.browser.event.SubscriptionExpiredEvent;
import com.zenlaro.browser.event.WrongTokenEvent;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.utils.Constants;
import com.zenlaro.browser.utils.Net;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseController {

    private static final String TAG = BaseController.class.getSimpleName();

    /**
     * Holds calls that have been enqueued but not yet finished; every read and change of it
     * happens while holding the BaseController class lock.
     */
    private static List<Call> callList = new ArrayList<>();

    /**
     * When offline, returns false and reports the call through onNoInternetConnection; with a null
     * listener it only returns false.
     */
    public static <T> boolean isInternetExist(Context context, RequestListener<T> result, Call<T> call) {
        if (Net.isOnline(context)) {
            return true;
        } else {
            if (result != null) {
                result.onNoInternetConnection(call);
            }
            return false;
        }
    }

    public static <T> void execute(Context context, Call<T> call, RequestListener<T> result) {

        // Offline calls are neither recorded nor enqueued, so nothing has to be removed later.
        if (!isInternetExist(context, result, call)) {
            return;
        }
        synchronized (BaseController.class) {
            //in case two calls were made too close we check if this url is in process now
            if (!callExisted(call)) {
                callList.add(call);
                call.enqueue(getRequestCallback(result));
            }
        }
    }

    /**
     * Matches on scheme, encoded path and encoded query, each compared ignoring case, and two
     * calls without a query also match. For example, with /api/account?page=1 pending,
     * /API/account?page=1 counts as a duplicate, while /api/account does not.
     */
    private static boolean callExisted(Call newCall) {
        for (Call call : callList) {
            if (call.request().url().scheme().equalsIgnoreCase(newCall.request().url().scheme()) &&
                    call.request().url().encodedPath().equalsIgnoreCase(newCall.request().url().encodedPath())) {
                if (call.request().url().encodedQuery() == newCall.request().url().encodedQuery()) {
                    return true;
                } else if (call.request().url().encodedQuery() != null
                        && call.request().url().encodedQuery().equalsIgnoreCase(newCall.request().url().encodedQuery())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> Callback<T> getRequestCallback(final RequestListener<T> listener) {
        return new Callback<T>() {

            @Override
            public void onResponse(final Call<T> call, final Response<T> response) {
                synchronized (BaseController.class) {
                    // Removing the call before notifying lets the listener issue the same request
                    // again without it being skipped as a duplicate.
                    callList.remove(call);
                }
                if (response.isSuccessful()) {
                    T body = response.body();
                    if (listener != null) {
                        listener.onRequestSuccess(body);
                    }
                } else {
                    ResponseBody errorBodyResponse = response.errorBody();
                    BaseResponse errorResponse = null;
                    if (errorBodyResponse != null) {
                        try {
                            // Read or JSON failures are printed and leave errorResponse null, so a
                            // 500 with an HTML body reaches the listener as (null, 0).
                            errorResponse = new Gson().fromJson(errorBodyResponse.string(), BaseResponse.class);
                            if (errorResponse != null) {
                                errorResponse.setCode(response.code());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    if (preProcessing(response.code(), call, listener)) {
                        if (listener != null) {
                            // The status passed here is the HTTP code stored through setCode, or 0
                            // when no body could be parsed.
                            listener.onRequestFailure(errorResponse, errorResponse != null ? errorResponse.getCode() : 0);
                        }
                    }

                }
            }

            @Override
            public void onFailure(final Call<T> call, final Throwable t) {
                synchronized (BaseController.class) {
                    callList.remove(call);
                }
                if (listener != null) {
                    listener.onServiceFailure(t);
                }
            }
        };
    }

    // Returns true when the error code is not handled globally and should be passed to the listener
    private static <T> boolean preProcessing(int errorCode, Call<T> call, RequestListener<T> listener) {
        if (errorCode == Constants.ERROR_401_REFRESH_TOKEN) {
            // A Retrofit call can run only once, so a clone is posted for the token-refresh
            // handler to retry with the same listener.
            EventBus.getDefault().postSticky(new NeedRefreshTokenEvent(call.clone(), listener));
        } else if (errorCode == Constants.ERROR_400_UNAUTHORIZED) {
            EventBus.getDefault().postSticky(new WrongTokenEvent());
        } else if (errorCode == Constants.ERROR_403_NOT_SUBSCRIBED) {
            EventBus.getDefault().postSticky(new SubscriptionExpiredEvent());
        } else {
            return true;
        }
        return false;
    }
}
