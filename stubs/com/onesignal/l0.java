// Stand-in for OneSignal's OSNotification (shrunk name com.onesignal.l0): the fields the app reads.
package com.onesignal;

public class l0 {
    // Android notification id.
    public int a;
    // Payload.
    public p0 b;
}
