// Stand-in for OneSignal's OSSubscriptionState, which the app reaches through u0.b() and z0.a().
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    // Push token; there is no push service behind this stand-in, so none.
    public String a() {
        return null;
    }

    // Player id, or null before init.
    public String c() {
        return userId;
    }
}
