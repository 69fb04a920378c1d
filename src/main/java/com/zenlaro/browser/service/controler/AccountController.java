/*
 * Singleton that issues account requests (email/password login, device-id login, password reset,
 * account info and subscription activation) through ServerAPI and BaseController.execute. Results
 * go out as sticky EventBus events, LoginEvent, LoginFailEvent, AccountInfoEvent and
 * ResetPasswordEvent, so a subscriber that registers after the response still receives the latest
 * one. The device login and purchase methods also forward success to a listener the caller passes,
 * after the event is posted.
 */
package com.zenlaro.browser.service.controler;

import android.content.Context;

import com.zenlaro.browser.event.AccountInfoEvent;
import com.zenlaro.browser.event.LoginEvent;
import com.zenlaro.browser.event.LoginFailEvent;
import com.zenlaro.browser.event.ResetPasswordEvent;
import com.zenlaro.browser.event.ShowMessageEvent;
import com.zenlaro.browser.model.entiy.AccountInfo;
import com.zenlaro.browser.service.BurnerServiceHelper;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.controler.common.BaseController;
import com.zenlaro.browser.service.request.body.DeviceBody;
import com.zenlaro.browser.service.request.body.LoginBody;
import com.zenlaro.browser.service.request.body.ResetPasswordBody;
import com.zenlaro.browser.service.request.body.SubscriptionBody;
import com.zenlaro.browser.service.response.AccountResponse;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.LoginResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class AccountController extends BaseController {

    private static String TAG = AccountController.class.getSimpleName();

    private static volatile AccountController sController;

    /**
     * Synchronized, so only the first call creates the controller and every later call returns
     * that same instance.
     */
    public static synchronized AccountController getInstance() {
        if (sController == null) {
            sController = new AccountController();
        }
        return sController;
    }

    /**
     * Every outcome ends in a sticky event: success posts LoginEvent with the returned token, and
     * the other three callbacks post LoginFailEvent, which carries the server's message only on a
     * request failure.
     */
    public void callLogin(final Context context, String email, String password) {
        Call<LoginResponse> call = BurnerServiceHelper.getService(context).loginUser(new LoginBody(email, password));
        execute(context, call, new AbstractRequestListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse loginResponse) {
                EventBus.getDefault().postSticky(new LoginEvent(loginResponse.getToken()));
            }

            @Override
            public void onServiceFailure(Throwable serviceException) {
                EventBus.getDefault().postSticky(new LoginFailEvent());
            }

            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                EventBus.getDefault().postSticky(new LoginFailEvent(error.getMessage()));
            }

            @Override
            public void onNoInternetConnection(Call<LoginResponse> call) {
                // Keeps the base listener's handling, then also posts a LoginFailEvent, so this
                // path is reported like the other failures.
                super.onNoInternetConnection(call);
                EventBus.getDefault().postSticky(new LoginFailEvent());
            }
        });
    }

    /**
     * ResetPasswordEvent carries true on all four paths; only success also posts the server's
     * message as a ShowMessageEvent.
     */
    public void passwordReset(final Context context, String email) {
        Call<BaseResponse> call = BurnerServiceHelper.getService(context).passwordReset(new ResetPasswordBody(email));
        execute(context, call, new AbstractRequestListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse response) {
                EventBus.getDefault().postSticky(new ShowMessageEvent(response.getMessage()));
                EventBus.getDefault().postSticky(new ResetPasswordEvent(true));
            }

            @Override
            public void onRequestFailure(BaseResponse error, int code) {

                EventBus.getDefault().postSticky(new ResetPasswordEvent(true));
            }

            @Override
            public void onServiceFailure(Throwable serviceException) {
                EventBus.getDefault().postSticky(new ResetPasswordEvent(true));
            }

            @Override
            public void onNoInternetConnection(Call<BaseResponse> call) {
                EventBus.getDefault().postSticky(new ResetPasswordEvent(true));
            }
        });
    }

    /**
     * Default listener: success wraps the response in an AccountInfo and posts it sticky; both
     * failure overrides only defer to the base listener.
     */
    public void getAccountInformation(final Context context) {
        getAccountInformation(context, new AbstractRequestListener<AccountResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                super.onRequestFailure(error, code);
            }

            @Override
            public void onRequestSuccess(AccountResponse response) {
                AccountInfo account = new AccountInfo(response);
                EventBus.getDefault().postSticky(new AccountInfoEvent(account));
            }

            @Override
            public void onServiceFailure(Throwable serviceException) {
                super.onServiceFailure(serviceException);
            }
        });
    }

    /**
     * The caller's listener goes to execute unchanged, so no AccountInfoEvent is posted on this
     * path.
     */
    public void getAccountInformation(final Context context, final AbstractRequestListener<AccountResponse> listener) {
        Call<AccountResponse> call = BurnerServiceHelper.getService(context).accountInfo();
        execute(context, call, listener);
    }

    /**
     * Only success is overridden. LoginEvent is posted before the caller's listener runs, and
     * failures take the inherited handling without reaching the caller's listener, which may be
     * null.
     */
    public void loginWithDeviceId(final Context context, String device_id, final AbstractRequestListener<LoginResponse> listener) {
        Call<LoginResponse> call = BurnerServiceHelper.getService(context).loginWithDevice(new DeviceBody(device_id));
        execute(context, call, new AbstractRequestListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse loginResponse) {
                EventBus.getDefault().postSticky(new LoginEvent(loginResponse.getToken()));
                if (listener != null) {
                    listener.onRequestSuccess(loginResponse);
                }
            }
        });
    }

    /**
     * Sends the purchase token and product id; on success the returned account replaces the sticky
     * AccountInfoEvent before the optional listener hears of it. Failures are not forwarded to the
     * listener.
     */
    public void sendPurchases(final Context context, String token, String productId, final AbstractRequestListener<AccountResponse> listener) {
        Call<AccountResponse> call = BurnerServiceHelper.getService(context).subscription(new SubscriptionBody(token, productId));
        execute(context, call, new AbstractRequestListener<AccountResponse>() {
            @Override
            public void onRequestSuccess(AccountResponse response) {
                EventBus.getDefault().postSticky(new AccountInfoEvent(new AccountInfo(response)));
                if(listener!=null){
                    listener.onRequestSuccess(response);
                }
            }
        });
    }
}
