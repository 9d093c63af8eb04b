package com.torremex.www.wish.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the ApiService for the server at baseUrl. baseUrl comes from the system property
 * "wish.api.url" (the backend stand-in on loopback by default) and must end with "/".
 */
public class ApiClient {

    public static String baseUrl = withSlash(System.getProperty("wish.api.url", "http://127.0.0.1:8088/"));

    /** Runs Retrofit's callbacks on the main thread, as Retrofit does on a device. */
    public static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private static ApiClient instance;
    private final String url;
    private final ApiService service;

    private ApiClient(String url) {
        this.url = url;
        // Built the same way as Master's own client
        service = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread).build().create(ApiService.class);
    }

    /**
     * The context is not kept. A new service is built when baseUrl has changed since the last call.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null || !instance.url.equals(baseUrl)) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
