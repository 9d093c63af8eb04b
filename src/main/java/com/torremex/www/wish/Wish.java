package com.torremex.www.wish;

import android.app.Application;
import android.content.Context;

import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.DataResponse;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application setup that runs once per process: crash reporting, push notifications and the
 * default font.
 */
public class Wish extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new com.crashlytics.android.core.CrashlyticsCore(), new com.crashlytics.android.Crashlytics());
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationReceivedHandler(new NotificationOpenHandler(this));
        builder.setNotificationOpenedHandler(new NotificationHandler(this));
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(false);
        builder.init();
        // Registers the push player id with the server the first time it becomes available
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // playerId is stored only once. While it is set, later callbacks do nothing, so
                // the server update is attempted only the first time, or again after a failed one.
                if (AppUtils.getStoredString("playerId", Wish.this) == null) {
                    // Without a sessionToken nothing is stored, so a later callback can try again
                    // after login.
                    if (userId != null && AppConfig.sessionToken != null) {
                        AppUtils.putStoredString("playerId", userId, Wish.this);
                        AppUtils.loadTokens(Wish.this);
                        if (AppConfig.sessionToken != null) {
                            // accessToken here holds the "bearer " access token set after
                            // verification. The reply is ignored. A failure removes the stored
                            // playerId, so the callback of a later start sends it again.
                            ApiClient.getInstance(Wish.this).getService().updatePlayerId(userId, AppConfig.accessToken, AppConfig.languageId).enqueue(new Callback<DataResponse>() {
                                @Override
                                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                                }

                                @Override
                                public void onFailure(Call<DataResponse> call, Throwable t) {
                                    AppUtils.removePreference("playerId", Wish.this);
                                }
                            });
                        }
                    }
                }
            }
        });
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Pangram-Regular.ttf")
                .setFontAttrId(R.attr.fontPath).build());
    }
}
