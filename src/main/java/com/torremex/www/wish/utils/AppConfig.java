package com.torremex.www.wish.utils;

import com.torremex.www.wish.api.ApiRequester;

/**
 * Process-wide static state; nothing here is persisted, so every value resets when the process
 * restarts.
 */
public class AppConfig {
    public static ApiRequester appSession = new ApiRequester();
    public static c.d.b.e_2 clientHelper = new c.d.b.e_2();
    public static String sessionKey = null;
    public static String label = null;
    public static String deviceToken;
    public static int loginState = 0;
    public static String userName = null;
    public static String userEmail = null;
    public static int retryCount = 0;
    public static String languageCode = null;
}
