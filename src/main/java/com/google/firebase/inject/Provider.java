package com.google.firebase.inject;

/** Supplies an instance of {@code T} on request. */
public interface Provider<T> {
  T get();
}
