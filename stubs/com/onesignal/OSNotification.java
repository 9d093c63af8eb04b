// Stand-in for OneSignal's OSNotification (com.onesignal.OSNotification): the fields the app reads.
package com.onesignal;

public class OSNotification {
    public int androidNotificationId;
    public OSNotificationPayload payload;
}
