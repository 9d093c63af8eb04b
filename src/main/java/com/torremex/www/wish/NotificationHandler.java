/*
 * Reacts to a tapped push notification by copying its title, body and custom data keys into
 * fields, then routing the user to a screen of Master chosen by the "trg" code. notificationOpened
 * fills the fields and calls openTarget only when the payload carries custom data, and openTarget
 * reads those same fields. For the rate-us and draw codes a running Master shows a dialog on the
 * main thread. Otherwise, and for every other code, Master is started with extras that name the
 * destination.
 */
package com.torremex.www.wish;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an opened notification into navigation. Custom data keys override the payload title and
 * body, then openTarget starts or updates Master.
 */
public class NotificationHandler implements OneSignal.NotificationOpenedHandler {
    /**
     * The handler is given an Application rather than an Activity, so this context is used both to
     * build the intent and to start it.
     */
    private Application application;
    /**
     * trigger starts as "" so that the switch in openTarget does not throw NullPointerException
     * when "trg" is absent; an empty code matches no case.
     */
    private String title, body, trigger = "", targetId, timeText = "", bannerId, imageUrl;
    private long scheduledMillis;

    public NotificationHandler(Application application) {
        this.application = application;
    }


    @Override
    public void notificationOpened(OSNotificationOpenResult notification) {
        OSNotificationPayload payload = notification.notification.payload;
        title = payload.title;
        body = payload.body;
        JSONObject customObject = payload.additionalData;
        // With no custom data nothing else happens: openTarget is not called, so a plain
        // notification does not open Master from here.
        if (customObject != null) {
            try {
                // Keys are read one by one in this order. A JSONException from any read skips the
                // keys after it, but openTarget still runs afterwards with whatever was set.
                if (customObject.has("trg")) {
                    trigger = customObject.getString("trg");
                }
                if (customObject.has("tid")) {
                    targetId = customObject.getString("tid");
                }
                if (customObject.has("bri")) {
                    bannerId = customObject.getString("bri");
                }
                if (customObject.has("time")) {
                    timeText = customObject.getString("time");
                }
                if (customObject.has("msg")) {
                    body = customObject.getString("msg");
                }
                if (customObject.has("sub")) {
                    title = customObject.getString("sub");
                }
                if (customObject.has("ImageURL")) {
                    imageUrl = customObject.getString("ImageURL");
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date scheduledDate = formatter.parse(timeText.trim());
                    scheduledMillis = scheduledDate.getTime();
                    TimeZone timeZone = TimeZone.getDefault();
                    scheduledMillis += timeZone.getRawOffset();
                } catch (ParseException ignored) {
                    scheduledMillis = System.currentTimeMillis();
                }

            } catch (JSONException ignored) {

            }
            openTarget();
        }
    }

    // Shows the content in the running Master screen if possible, otherwise opens Master with the trigger extras
    private void openTarget() {
        Intent intent = new Intent(application, Master.class);
        // Codes map to destinations: "1" and "2" rate us, "17" draw, "3" to "6" rewards, "7"
        // notification, and "11" to "13" order. Any other code adds no extras and just opens
        // Master.
        switch (trigger) {
            case "1":
            case "2":
                if (Master.current != null) {
                    // Posting to the main looper makes the dialog run on the UI thread, whichever
                    // thread delivered the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Master.current.showRateUsDialog(bannerId, body);
                        }
                    });
                    // Returning here skips startActivity, so a Master that is already running is
                    // neither restarted nor brought forward.
                    return;
                }
                // The "GCM" extra names the destination. "GCMID" carries bannerId here but
                // targetId for the rewards, notification and order codes.
                intent.putExtra("GCM", "RateUs");
                intent.putExtra("GCMID", bannerId);
                intent.putExtra("GCMBody", body);
                break;
            case "17":
                if (Master.current != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Master.current.showDrawDialog(imageUrl, title, body);
                        }
                    });
                    return;
                }
                intent.putExtra("GCM", "Draw");
                intent.putExtra("ImageURL", imageUrl);
                intent.putExtra("Title", title);
                intent.putExtra("Body", body);
                break;
            case "3":
            case "4":
            case "5":
            case "6":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", targetId);
                break;
            case "7":
                intent.putExtra("GCM", "Notification");
                intent.putExtra("GCMID", targetId);
                intent.putExtra("Body", body);
                intent.putExtra("Title", title);
                break;
            case "11":
            case "12":
            case "13":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", targetId);
                break;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
        // context and not from an Activity. CLEAR_TOP removes any activities stacked above an
        // existing Master.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
