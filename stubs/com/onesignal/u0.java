// Stand-in for OneSignal's OSPermissionSubscriptionState (shrunk name com.onesignal.u0), as returned
// by f1.x().
package com.onesignal;

public class u0 {

    private final OSSubscriptionState subscription;

    u0(String userId) {
        subscription = new OSSubscriptionState(userId);
    }

    // Permission state.
    public OSPermissionState a() {
        return new OSPermissionState();
    }

    // Subscription state.
    public OSSubscriptionState b() {
        return subscription;
    }
}
