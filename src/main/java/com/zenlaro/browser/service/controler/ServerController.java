/*
 * Singleton for requests about the user's remote server: fetch settings, fetch status, relaunch
 * with settings, and burn. Each method wraps or replaces the caller's listener. Settings and burn
 * use a default listener that posts a non-sticky event only when the caller passes null, while
 * status always posts ServerStatusEvent before forwarding. reLaunchServer also switches Tor off in
 * BurnerSettings before sending, and on a 422 NOACCTID reply clears the stored settings and posts
 * a sticky restart event.
 */
package com.zenlaro.browser.service.controler;

import android.content.Context;

import com.zenlaro.browser.event.NeedToReStartEvent;
import com.zenlaro.browser.event.ServerGetSettingsEvent;
import com.zenlaro.browser.event.ServerStatusEvent;
import com.zenlaro.browser.event.ServerWasBurnedEvent;
import com.zenlaro.browser.service.BurnerServiceHelper;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.controler.common.BaseController;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.ServerSettingsResponse;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ServerController extends BaseController {

    private static String TAG = ServerController.class.getSimpleName();

    private static volatile ServerController sController;

    public static synchronized ServerController getInstance() {
        if (sController == null) {
            sController = new ServerController();
        }
        return sController;
    }

    /**
     * With a null listener the default posts a non-sticky ServerGetSettingsEvent, which reaches
     * only subscribers registered at that moment. With a listener, that listener is used alone and
     * no event is posted.
     */
    public void getServerSettings(final Context context, AbstractRequestListener<ServerSettingsResponse> listener) {
        AbstractRequestListener settingsListener = (listener == null) ? new AbstractRequestListener<ServerSettingsResponse>() {
            @Override
            public void onRequestSuccess(ServerSettingsResponse response) {
                EventBus.getDefault().post(new ServerGetSettingsEvent(response.getSettings(), response.getStatus()));
            }
        } : listener;
        Call<ServerSettingsResponse> call = BurnerServiceHelper.getService(context).getServerSettings();
        execute(context, call, settingsListener);
    }

    /**
     * The wrapper always posts ServerStatusEvent on success, then forwards to the optional extra
     * listener. On both failures the base handling runs first and then the extra listener is
     * called. The extra listener hears only these three outcomes.
     */
    public void getServerStatus(final Context context, final AbstractRequestListener<ServerStatusResponse> listenerAdditional) {
        AbstractRequestListener<ServerStatusResponse> listener = new AbstractRequestListener<ServerStatusResponse>() {
            @Override
            public void onServiceFailure(Throwable serviceException) {
                super.onServiceFailure(serviceException);
                if (listenerAdditional != null)
                    listenerAdditional.onServiceFailure(serviceException);
            }

            @Override
            public void onRequestSuccess(ServerStatusResponse response) {
                EventBus.getDefault().post(new ServerStatusEvent(response));
                if (listenerAdditional != null) {
                    listenerAdditional.onRequestSuccess(response);
                }
            }

            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                super.onRequestFailure(error, code);
                if (listenerAdditional != null) {
                    listenerAdditional.onRequestFailure(error, code);
                }
            }
        };

        Call<ServerStatusResponse> call = BurnerServiceHelper.getService(context).getServerStatus();
        execute(context, call, listener);
    }

    public void reLaunchServer(final Context context, final AbstractRequestListener<BaseResponse> listener, ServerSettingsBody body) {
        Call<BaseResponse> call = BurnerServiceHelper.getService(context).reLaunchServer(body);
        // Tor is switched off before the request is executed, whatever its outcome.
        BurnerSettings.getInstance().setTorEnabled(context, false);
        execute(context, call, new AbstractRequestListener<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                super.onRequestFailure(error, code);
                // Only a 422 whose message matches NOACCTID, ignoring case, clears all stored
                // settings and posts a restart. A 422 with any other message, or any other code,
                // is just forwarded.
                if (code == 422 && Constants.SERVER_STATUS.NOACCTID.toString().equalsIgnoreCase(error.getMessage())) {
                    BurnerSettings.getInstance().clearAll(context);
                    EventBus.getDefault().postSticky(new NeedToReStartEvent());
                }
                // Forwarded after any clearing, so the caller sees the settings already wiped in
                // the NOACCTID case.
                if (listener != null) {
                    listener.onRequestFailure(error, code);
                }
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                if (listener != null) {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public void onServiceFailure(Throwable serviceException) {
                super.onServiceFailure(serviceException);
                if (listener != null) {
                    listener.onServiceFailure(serviceException);
                }
            }
        });
    }

    /**
     * With a null listener, success posts a non-sticky ServerWasBurnedEvent. A listener the caller
     * passes replaces that default, and then no event is posted.
     */
    public void burnServer(final Context context,final AbstractRequestListener <BaseResponse> listener) {
        Call<BaseResponse> call = BurnerServiceHelper.getService(context).burnServer();
        execute(context, call, (listener == null)?new AbstractRequestListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse baseResponse) {
                EventBus.getDefault().post(new ServerWasBurnedEvent());
            }
        }:listener);
    }

}
