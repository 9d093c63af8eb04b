// Stand-in for OneSignal's OSSubscriptionState (com.onesignal.OSSubscriptionState), which the app
// reaches through OSPermissionSubscriptionState.getSubscriptionStatus() and
// OSSubscriptionStateChanges.getTo().
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    // There is no push service behind this stand-in, so no push token.
    public String getPushToken() {
        return null;
    }

    // Player id, or null before init.
    public String getUserId() {
        return userId;
    }
}
