/*
 * Handles OneSignal notification-received callbacks by copying the payload title, body and
 * additional-data keys into instance fields, then showing a dialog chosen by the "trg" value.
 * notificationReceived fills the fields and calls routeNotification last. Each route therefore
 * reads values from the current payload, or values left by an earlier payload for keys this one
 * lacks. routeNotification posts each dialog call to the main looper. The target is whichever
 * screen instance is currently held in Master.current or ReferralCode.instance, and when no target
 * is set nothing is shown. Trigger values other than 1 to 6 and 17 do nothing.
 */
package com.torremex.www.wish;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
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
 * Receives notification-received callbacks, copies payload fields into instance state, then routes to
 * a dialog on the main thread according to the "trg" value.
 */
public class NotificationOpenHandler implements OneSignal.NotificationReceivedHandler {

    /**
     * Serves as the Context for looking up the notification system service; it is assigned only in
     * the constructor.
     */
    private Application application;

    public NotificationOpenHandler(Application application) {
        this.application = application;
    }

    private String title,body;
    private String imageUrl;
    private long timestamp ;

    @Override
    public void notificationReceived(OSNotification notificationAction) {

        OSNotificationPayload notification = notificationAction.payload;
        // Title and body start from the standard payload fields; the "sub" and "msg" keys below
        // overwrite them when present.
        title = notification.title;
        body = notification.body;
        JSONObject jsonObject = notification.additionalData;

        int actionType = notificationAction.androidNotificationId;

        if (jsonObject != null) {
            // Reset so that a payload without a "time" key parses an empty string, which throws
            // ParseException and sets timestamp to the current time.
            time = "";
            try {
                if(jsonObject.has("trg")) {
                    // Keys are read one at a time, so if a getString throws JSONException, the
                    // remaining keys and the timestamp step are skipped, but routing still runs
                    // with whatever was assigned.
                    trigger = jsonObject.getString("trg");
                }
                // Like trigger, these fields are not reset per payload, so an absent key leaves
                // the value from the previous notification.
                if(jsonObject.has("tid"))
                    trackingId = jsonObject.getString("tid");
                if(jsonObject.has("bri"))
                    brief = jsonObject.getString("bri");
                if(jsonObject.has("time")) {
                    time = jsonObject.getString("time");
                }
                if(jsonObject.has("msg")) {
                    body = jsonObject.getString("msg");
                }
                if(jsonObject.has("sub")) {
                    title = jsonObject.getString("sub");
                }
                if(jsonObject.has("ImageURL")) {
                    imageUrl = jsonObject.getString("ImageURL");
                }
                // Expects year-month-day with a 24-hour clock and seconds, read in the default
                // locale from the trimmed "time" text.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                try {
                    // Parsed time shifted by the local raw offset; falls back to now
                    Date mDate = simpleDateFormat.parse(time.trim());
                    timestamp = mDate.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    // getRawOffset ignores daylight saving, so the shift is only the zone's
                    // standard offset, e.g. 7200000 ms for a UTC+2 zone.
                    timestamp += tz.getRawOffset();
                } catch (ParseException e) {
                    timestamp=System.currentTimeMillis();
                }

            } catch (JSONException e) {
            }
        }

        // Runs even when additionalData is null or reading failed, so the switch then uses
        // whatever trigger an earlier payload left.
        routeNotification();

    }

    /**
     * trigger starts as an empty non-null string, so the switch matches no case until some payload
     * has supplied "trg".
     */
    private String trigger = "",trackingId,time,brief;

    private void routeNotification()
    {
        Intent notificationIntent = new Intent(application, Master.class);
        switch (trigger) {
            case "1":
            case "2":
                // Posting to a Handler on the main looper runs the dialog call on the UI thread,
                // whatever thread delivered the callback.
                if(Master.current != null)
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // The rate-us dialog gets the "bri" value and the body, which
                                    // is the "msg" key when present.
                                    Master.current.showRateUsDialog(brief,body);
                                }
                            });
                break;
            case "3":
            case "4":
            case "5":
            case "6":
                // ReferralCode.instance takes priority, and Master.current is used only when it is
                // null. Both paths first clear every posted notification, ignoring any failure,
                // then pass the same arguments with a fixed "Rewards" first argument.
                if(ReferralCode.instance != null)
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        NotificationManager notificationManager = (NotificationManager) application.getSystemService(application.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                    }catch (Exception ignored){

                                    }
                                    ReferralCode.instance.showPromptDialog("Rewards", trackingId, body, title,imageUrl);
                                }
                            });
                else if(Master.current != null)
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        NotificationManager notificationManager = (NotificationManager) application.getSystemService(application.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                    }catch (Exception ignored){

                                    }
                                    Master.current.showNotificationDialog("Rewards", trackingId, body, title,imageUrl);
                                }
                            });
                break;
            case "17":
                if(Master.current != null)
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {

                                @Override
                                public void run() {
                                    // Trigger 17 hands the image URL, title and body to the
                                    // draw-wheel screen; imageUrl stays null if no payload has
                                    // carried "ImageURL".
                                    Master.current.showDrawWheel(imageUrl,title,body);
                                }
                            });
                break;

        }
    }

}
