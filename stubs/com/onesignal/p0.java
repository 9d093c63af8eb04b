// Stand-in for OneSignal's OSNotificationPayload (shrunk name com.onesignal.p0): the fields the app
// reads.
package com.onesignal;

import org.json.JSONObject;

public class p0 {
    // Title.
    public String d;
    // Body.
    public String e;
    // Additional data.
    public JSONObject f;
}
