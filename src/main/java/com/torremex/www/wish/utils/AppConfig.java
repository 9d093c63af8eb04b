/*
 * Holds app-wide mutable state in public static fields: a shared API requester and Gson instance,
 * session tokens, language settings, user tier and an app-open count.
 */
package com.torremex.www.wish.utils;

import com.google.gson.Gson;
import com.torremex.www.wish.api.ApiRequester;

public class AppConfig {
    public static ApiRequester appSession = new ApiRequester();
    public static Gson gson = new Gson();
    public static String tempSessionToken = null;
    public static String label = null;
    public static String sessionToken;
    public static int userTier = 0;
    public static String languageCode = null;
    public static String languageId = null;
    public static int openAppCount = 0;
    public static String accessToken = null;
}
