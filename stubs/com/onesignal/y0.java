// Stand-in for OneSignal's OSSubscriptionObserver (shrunk name com.onesignal.y0; its method keeps its
// real name).
package com.onesignal;

public interface y0 {
    void onOSSubscriptionChanged(z0 stateChanges);
}
