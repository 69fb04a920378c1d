/*
 * Declares the Retrofit interface for the backend's account, subscription, server-lifecycle,
 * location, Tor exit node, product and token endpoints. Each method returns an unexecuted Call,
 * which the controllers obtain through BurnerServiceHelper.getService and pass to
 * BaseController.execute. Paths are relative, so Retrofit resolves them against the base URL of
 * the Retrofit instance that implements this interface.
 */
package com.zenlaro.browser.service;

import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.request.body.DeviceBody;
import com.zenlaro.browser.service.request.body.LoginBody;
import com.zenlaro.browser.service.request.body.ResetPasswordBody;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.service.request.body.SubscriptionBody;
import com.zenlaro.browser.service.response.AccountResponse;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.LoginResponse;
import com.zenlaro.browser.service.response.ServerSettingsResponse;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.service.response.TokenResponse;
import com.zenlaro.browser.service.response.TorNodeItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ServerAPI {
    @GET("user/me")
    Call<AccountResponse> accountInfo();

    @GET("mobile-app/locations")
    Call<List<Location>> getLocations();

    @POST("user/login")
    Call<LoginResponse> loginUser(@Body LoginBody params);

    @POST("user/password-reset")
    Call<BaseResponse> passwordReset(@Body ResetPasswordBody params);

    /**
     * The reply is the updated account, so the caller can refresh the stored account info right
     * after activation.
     */
    @POST("user/me/activate-subscription/android")
    Call<AccountResponse> subscription(@Body SubscriptionBody params);

    @GET("mobile-app/server")
    Call<ServerStatusResponse> getServerStatus();

    /**
     * The settings in the body travel with the relaunch request; the reply is only a generic
     * BaseResponse.
     */
    @POST("mobile-app/server/relaunch")
    Call<BaseResponse> reLaunchServer(@Body ServerSettingsBody params);

    @GET("mobile-app/server/settings")
    Call<ServerSettingsResponse> getServerSettings();

    /**
     * Sends no body; the server to destroy is not named in the request.
     */
    @POST("mobile-app/server/burn")
    Call<BaseResponse> burnServer();

    @POST("user/login-with-device")
    Call<LoginResponse> loginWithDevice(@Body DeviceBody id);

    @GET("mobile-app/tor-exit-nodes")
    Call<List<TorNodeItem>> getTorNodes();

    /**
     * Sends no body; CommonController.refreshToken calls this and then replays the request that
     * needed the new token.
     */
    @POST("user/refresh-token")
    Call<TokenResponse> refreshToken();

    @GET("mobile-app/products/android")
    Call<List<String>> getProducts();

}
