package com.torremex.www.wish.utils;

import com.google.gson.Gson;
import com.torremex.www.wish.api.ApiRequester;

/**
 * Process-wide static state; nothing here is persisted, so every value resets when the process
 * restarts.
 */
public class AppConfig {
    public static ApiRequester appSession = new ApiRequester();
    public static Gson clientHelper = new Gson();
    public static String sessionKey = null;
    public static String label = null;
    public static String deviceToken;
    public static int loginState = 0;
    public static String userName = null;
    public static String userEmail = null;
    public static int retryCount = 0;
    public static String languageCode = null;
}
