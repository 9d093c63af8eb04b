// Stand-in for OneSignal's OSPermissionState, which the app reaches only through u0.a(). Push
// permission is always granted here.
package com.onesignal;

public class OSPermissionState {

    OSPermissionState() {
    }

    // Whether notifications are enabled.
    public boolean a() {
        return true;
    }
}
