package com.google.firebase.events;

/** Delivers an event to every handler subscribed to its type. */
public interface Publisher {
  void publish(Event<?> event);
}
