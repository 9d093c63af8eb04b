// Stand-in for the OneSignal push SDK's entry class (shrunk name com.onesignal.f1) with its Builder
// (o), in-focus display option (a0) and handler interfaces (v ids available, y notification opened,
// z notification received). There is no push service: init() registers this process under a player
// id (a random UUID made once per process), keeps the handlers, and a caller such as a test delivers
// a notification with deliverReceived/deliverOpened as the service would.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class f1 {

    public enum a0 {
        Notification
    }

    public interface v {
        void a(String userId, String registrationId);
    }

    // Notification opened handler.
    public interface y {
        void a(o0 result);
    }

    // Notification received handler.
    public interface z {
        void a(l0 notification);
    }

    public static class o {
        private z receivedHandler;
        private y openedHandler;

        private o() {
        }

        public o a(z handler) {
            receivedHandler = handler;
            return this;
        }

        public o a(y handler) {
            openedHandler = handler;
            return this;
        }

        // In-focus display option; no system notification is shown here, so it changes nothing.
        public o a(a0 displayOption) {
            return this;
        }

        // The one boolean builder option the app sets; it changes nothing here.
        public o a(boolean option) {
            return this;
        }

        // init
        public void a() {
            f1.init(this);
        }
    }

    private static final String PLAYER_ID = UUID.randomUUID().toString();
    private static boolean registered;
    private static z receivedHandler;
    private static y openedHandler;
    private static int lastNotificationId;
    private static final List<v> idsHandlers = new ArrayList<>();
    private static final List<y0> observers = new CopyOnWriteArrayList<>();

    // startInit
    public static o p(Context context) {
        return new o();
    }

    private static synchronized void init(o builder) {
        receivedHandler = builder.receivedHandler;
        openedHandler = builder.openedHandler;
        if (!registered) {
            registered = true;
            final z0 changes = new z0(new OSSubscriptionState(PLAYER_ID));
            for (final y0 observer : observers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onOSSubscriptionChanged(changes);
                    }
                });
            }
        }
        for (v handler : idsHandlers) {
            callIdsAvailable(handler);
        }
        idsHandlers.clear();
    }

    // idsAvailable: the handler is called on the main thread once the player id is known.
    public static synchronized void a(v handler) {
        if (registered) {
            callIdsAvailable(handler);
        } else {
            idsHandlers.add(handler);
        }
    }

    // getPermissionSubscriptionState
    public static synchronized u0 x() {
        return new u0(registered ? PLAYER_ID : null);
    }

    // addSubscriptionObserver
    public static void a(y0 observer) {
        observers.add(observer);
    }

    // removeSubscriptionObserver
    public static void b(y0 observer) {
        observers.remove(observer);
    }

    /**
     * Delivers a notification as received while the app runs: calls the registered received
     * handler (f1.z) on the calling thread. Returns false when no handler is registered.
     */
    public static boolean deliverReceived(String title, String body, JSONObject additionalData) {
        z handler;
        l0 notification;
        synchronized (f1.class) {
            handler = receivedHandler;
            notification = notification(title, body, additionalData);
        }
        if (handler == null) {
            return false;
        }
        handler.a(notification);
        return true;
    }

    /**
     * Delivers a notification as opened by the user: calls the registered opened handler (f1.y)
     * on the calling thread. Returns false when no handler is registered.
     */
    public static boolean deliverOpened(String title, String body, JSONObject additionalData) {
        y handler;
        o0 result = new o0();
        synchronized (f1.class) {
            handler = openedHandler;
            result.a = notification(title, body, additionalData);
        }
        if (handler == null) {
            return false;
        }
        handler.a(result);
        return true;
    }

    private static l0 notification(String title, String body, JSONObject additionalData) {
        p0 payload = new p0();
        payload.d = title;
        payload.e = body;
        payload.f = additionalData;
        l0 notification = new l0();
        notification.a = ++lastNotificationId;
        notification.b = payload;
        return notification;
    }

    private static void callIdsAvailable(final v handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.a(PLAYER_ID, null);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
