// Stand-in for the OneSignal push SDK's entry class (com.onesignal.OneSignal) with its Builder,
// in-focus display option (OSInFocusDisplayOption) and handler interfaces (IdsAvailableHandler,
// NotificationOpenedHandler, NotificationReceivedHandler). There is no push service: init()
// registers this process under a player id (a random UUID made once per process), keeps the
// handlers, and a caller such as a test delivers a notification with deliverReceived/deliverOpened
// as the service would.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder() {
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        // No system notification is shown here, so the display option changes nothing.
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        // There is no notification setting to watch here, so this changes nothing.
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static final String PLAYER_ID = UUID.randomUUID().toString();
    private static boolean registered;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;
    private static int lastNotificationId;
    private static final List<IdsAvailableHandler> idsHandlers = new ArrayList<>();
    private static final List<OSSubscriptionObserver> observers = new CopyOnWriteArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    private static synchronized void init(Builder builder) {
        receivedHandler = builder.receivedHandler;
        openedHandler = builder.openedHandler;
        if (!registered) {
            registered = true;
            final OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(new OSSubscriptionState(PLAYER_ID));
            for (final OSSubscriptionObserver observer : observers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onOSSubscriptionChanged(changes);
                    }
                });
            }
        }
        for (IdsAvailableHandler handler : idsHandlers) {
            callIdsAvailable(handler);
        }
        idsHandlers.clear();
    }

    // The handler is called on the main thread once the player id is known.
    public static synchronized void idsAvailable(IdsAvailableHandler handler) {
        if (registered) {
            callIdsAvailable(handler);
        } else {
            idsHandlers.add(handler);
        }
    }

    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(registered ? PLAYER_ID : null);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.remove(observer);
    }

    /**
     * Delivers a notification as received while the app runs: calls the registered received
     * handler on the calling thread. Returns false when no handler is registered.
     */
    public static boolean deliverReceived(String title, String body, JSONObject additionalData) {
        NotificationReceivedHandler handler;
        OSNotification notification;
        synchronized (OneSignal.class) {
            handler = receivedHandler;
            notification = notification(title, body, additionalData);
        }
        if (handler == null) {
            return false;
        }
        handler.notificationReceived(notification);
        return true;
    }

    /**
     * Delivers a notification as opened by the user: calls the registered opened handler on the
     * calling thread. Returns false when no handler is registered.
     */
    public static boolean deliverOpened(String title, String body, JSONObject additionalData) {
        NotificationOpenedHandler handler;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        synchronized (OneSignal.class) {
            handler = openedHandler;
            result.notification = notification(title, body, additionalData);
        }
        if (handler == null) {
            return false;
        }
        handler.notificationOpened(result);
        return true;
    }

    private static OSNotification notification(String title, String body, JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = title;
        payload.body = body;
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.androidNotificationId = ++lastNotificationId;
        notification.payload = payload;
        return notification;
    }

    private static void callIdsAvailable(final IdsAvailableHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(PLAYER_ID, null);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
