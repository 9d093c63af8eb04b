// Stand-in for OneSignal's OSSubscriptionStateChanges (com.onesignal.OSSubscriptionStateChanges).
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState to) {
        this.to = to;
    }

    // The new subscription state.
    public OSSubscriptionState getTo() {
        return to;
    }
}
