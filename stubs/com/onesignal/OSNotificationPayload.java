// Stand-in for OneSignal's OSNotificationPayload (com.onesignal.OSNotificationPayload): the fields
// the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
