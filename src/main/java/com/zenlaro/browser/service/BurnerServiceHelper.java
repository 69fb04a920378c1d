package com.zenlaro.browser.service;

import android.content.Context;

import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;

import java.io.IOException;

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
        return new Retrofit.Builder()
                .baseUrl(Constants.API_BASE_URL)
                .client(getHttpClient(context))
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
                        // Read per request, so a refreshed token is used by a replayed call.
                        String token = BurnerSettings.getInstance().getCurrentToken(appContext);
                        Request.Builder request = chain.request().newBuilder();
                        if (token != null && !token.isEmpty()) {
                            request.header("Authorization", "Bearer " + token);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();
    }
}
