package com.zenlaro.browser.service;

import android.content.Context;

import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backend API at Constants.API_BASE_URL; each request carries the stored token.
 */
public class BurnerServiceHelper {

    public static ServerAPI getService(Context context) {
        final Context appContext = context.getApplicationContext();
        final OkHttpClient client = getHttpClient(context);
        return new Retrofit.Builder()
                .baseUrl(Constants.API_BASE_URL)
                // The token stored when a call is made goes on it then, so a call made just before
                // the token is cleared (log-out burns the server, then clears the settings) keeps it.
                .callFactory(new Call.Factory() {
                    @Override
                    public Call newCall(Request request) {
                        return client.newCall(withToken(appContext, request));
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerAPI.class);
    }

    public static OkHttpClient getHttpClient(Context context) {
        final Context appContext = context.getApplicationContext();
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(withToken(appContext, chain.request()));
                    }
                })
                .build();
    }

    /**
     * The request with the stored token; unchanged when it has one already or none is stored.
     */
    private static Request withToken(Context context, Request request) {
        String token = BurnerSettings.getInstance().getCurrentToken(context);
        if (token == null || token.isEmpty() || request.header("Authorization") != null) {
            return request;
        }
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
