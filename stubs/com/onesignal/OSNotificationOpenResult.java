// Stand-in for OneSignal's OSNotificationOpenResult (com.onesignal.OSNotificationOpenResult): the
// field the app reads.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
