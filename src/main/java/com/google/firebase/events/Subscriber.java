package com.google.firebase.events;

import java.util.concurrent.Executor;

/** Registers handlers for events of a given type. */
public interface Subscriber {
  /** The handler is called on the given executor. */
  <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

  /** The handler is called on the subscriber's default executor. */
  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
