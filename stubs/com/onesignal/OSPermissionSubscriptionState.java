// Stand-in for OneSignal's OSPermissionSubscriptionState (com.onesignal.OSPermissionSubscriptionState),
// as returned by OneSignal.getPermissionSubscriptionState().
package com.onesignal;

public class OSPermissionSubscriptionState {

    private final OSSubscriptionState subscription;

    OSPermissionSubscriptionState(String userId) {
        subscription = new OSSubscriptionState(userId);
    }

    /**
     * Unlike OneSignal, this always reports notifications as enabled, whatever the device setting.
     */
    public OSPermissionState getPermissionStatus() {
        return new OSPermissionState();
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscription;
    }
}
