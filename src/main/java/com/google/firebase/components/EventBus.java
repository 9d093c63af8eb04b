/*
 * Routes published events to handlers subscribed to the event's exact type, running each handler
 * on the executor chosen when it subscribed. Until drainPendingEvents is called, publish only
 * queues events. Draining sets the queue to null, and from then on publish dispatches at once. The
 * outer subscribers map is guarded by this object's lock, while each per-type handler map is
 * concurrent so publish can iterate it outside the lock.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers;
  /**
   * Non-null only before draining; null means events are delivered directly.
   */
  private Queue<Event<?>> pendingEvents;

  private final Executor executor;

  EventBus(Executor executor) {
    this.subscribers = new HashMap<>();
    this.pendingEvents = new ArrayDeque<>();
    this.executor = executor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(
      Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = subscribers.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    // Returns the live concurrent entry set; its weakly consistent iteration in publish does not
    // throw if handlers are added meanwhile.
    return handlers.entrySet();
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(EventDispatchTask.create(entry, event));
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    if (!subscribers.containsKey(type)) {
      subscribers.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // Subscribing the same handler to the same type again replaces its executor instead of adding
    // a second entry.
    subscribers.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Falls back to the executor given to the constructor.
    subscribe(type, this.executor, handler);
  }

  /**
   * Once called, all events from the queue of pending (published before initialization) events
   * are going to be posted to the EventBus.
   */
  void drainPendingEvents() {
    Queue<Event<?>> oldEvents = null;
    synchronized (this) {
      if (pendingEvents != null) {
        oldEvents = pendingEvents;
        // The queue is detached under the lock and replayed outside it; since pendingEvents is now
        // null, each replayed publish dispatches directly.
        pendingEvents = null;
      }
    }
    if (oldEvents != null) {
      for (Event<?> event : oldEvents) {
        publish(event);
      }
    }
  }
}
