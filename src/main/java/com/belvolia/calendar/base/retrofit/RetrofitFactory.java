/*
 * Builds Retrofit instances that parse JSON with Gson, deliver callbacks on the Android main
 * thread and use an OkHttp client with fixed timeouts. createDefault takes its base URL from
 * ApiUrls, while createWithBaseUrl accepts any base URL.
 */
package com.belvolia.calendar.base.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.belvolia.calendar.base.manager.ApiUrls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit辅助工具
 *
 */
public class RetrofitFactory {
    public static Retrofit createDefault() {
        return createWithBaseUrl(ApiUrls.getJuheBaseUrl());
    }

    /**
     * Each call builds a new Retrofit and a new OkHttpClient, so no client state is shared between
     * the instances returned.
     */
    public static Retrofit createWithBaseUrl(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildHttpClient())
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 5 * 1000 gives 5000 ms, and this limit applies to connect, read and write separately.
        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        return builder.build();
    }
}
