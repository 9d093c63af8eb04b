package com.torremex.www.wish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.torremex.www.wish.SignUp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: stored values that survive restarts, the session tokens, logout and small view
 * and text utilities.
 */
public class AppUtils {

    /**
     * One private preferences file holds every stored value.
     */
    private static final String PREFS_NAME = "WishPrefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getStoredString(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putStoredString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void removePreference(String key, Context context) {
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Copies the stored tokens into AppConfig, null where nothing is stored: accessToken gets the
     * access token, already stored with its "bearer " prefix, sessionToken the session token and
     * tempSessionToken the temporary session token of a sign-up not yet verified.
     */
    public static void loadTokens(Context context) {
        AppConfig.accessToken = getStoredString("AccessToken", context);
        AppConfig.sessionToken = getStoredString("SessionToken", context);
        AppConfig.tempSessionToken = getStoredString("TempSessionToken", context);
    }

    /**
     * Called when the server answers 401. Everything stored for the user goes, except the chosen
     * language, which the app still holds in AppConfig.languageCode and sends with every request; the
     * tokens and tier in AppConfig are reset. The user starts again at SignUp on a new task.
     */
    public static void logout(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        String language = preferences.getString("UserLanguage", null);
        preferences.edit().clear().putString("UserLanguage", language).apply();

        AppConfig.accessToken = null;
        AppConfig.sessionToken = null;
        AppConfig.tempSessionToken = null;
        AppConfig.userTier = 0;

        Intent intent = new Intent(activity, SignUp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Manufacturer and model, for example "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void tintBackground(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    /**
     * The drawable is mutated, so other users of the same resource keep their colour.
     */
    public static void tintImage(ImageView imageView, Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        imageView.setImageDrawable(tinted);
    }

    /**
     * Colours the first occurrence of part inside full; when part does not occur, full is returned
     * uncoloured.
     */
    public static Spannable highlightText(String full, String part, int color) {
        Spannable spannable = new SpannableString(full);
        int start = full.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Formats epoch milliseconds, given as decimal text (for example "1514764800000"), with the
     * pattern in the default locale and time zone.
     */
    public static String formatTimestamp(String millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(Long.parseLong(millis)));
    }
}
