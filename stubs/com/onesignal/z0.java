// Stand-in for OneSignal's OSSubscriptionStateChanges (shrunk name com.onesignal.z0).
package com.onesignal;

public class z0 {

    private final OSSubscriptionState to;

    z0(OSSubscriptionState to) {
        this.to = to;
    }

    // The new subscription state.
    public OSSubscriptionState a() {
        return to;
    }
}
