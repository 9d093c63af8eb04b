// Stand-in for OneSignal's OSSubscriptionObserver (com.onesignal.OSSubscriptionObserver).
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
