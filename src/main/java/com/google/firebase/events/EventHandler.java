package com.google.firebase.events;

/** Receives the events of the type it was subscribed to. */
public interface EventHandler<T> {
  void handle(Event<T> event);
}
