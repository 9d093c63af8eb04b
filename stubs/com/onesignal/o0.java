// Stand-in for OneSignal's OSNotificationOpenResult (shrunk name com.onesignal.o0): the field the
// app reads.
package com.onesignal;

public class o0 {
    // The opened notification.
    public l0 a;
}
