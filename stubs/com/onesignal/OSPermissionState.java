// Stand-in for OneSignal's OSPermissionState (com.onesignal.OSPermissionState), which the app
// reaches only through OSPermissionSubscriptionState.getPermissionStatus(). Push permission is
// always granted here.
package com.onesignal;

public class OSPermissionState {

    OSPermissionState() {
    }

    // Whether notifications are enabled.
    public boolean getEnabled() {
        return true;
    }
}
