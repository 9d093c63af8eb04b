/*
 * Bundles one subscriber entry with one event as a Runnable, so the handler runs on the
 * subscriber's executor; run passes the event to the entry's key.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class EventDispatchTask implements Runnable {
  private final Map.Entry subscriber;
  private final Event event;

  private EventDispatchTask(Map.Entry subscriber, Event event) {
    this.subscriber = subscriber;
    this.event = event;
  }

  public static Runnable create(Map.Entry subscriber, Event event) {
    return new EventDispatchTask(subscriber, event);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void run() {
    ((EventHandler<Object>) subscriber.getKey()).handle(event);
  }
}
