package com.torremex.www.wish.api;

import android.content.Context;

/**
 * Holds the ApiService for the server at baseUrl. baseUrl comes from the system property
 * "wish.api.url" (the backend stand-in on loopback by default) and must end with "/".
 */
public class ApiClient {

    public static String baseUrl = withSlash(System.getProperty("wish.api.url", "http://127.0.0.1:8088/"));

    private static ApiClient instance;
    private final String url;
    private final ApiService service;

    private ApiClient(String url) {
        this.url = url;
        // Built the same way as Master's own client
        service = new g.s.b_2().a(url).a(g.v.a.a_2.a()).a().a(ApiService.class);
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
