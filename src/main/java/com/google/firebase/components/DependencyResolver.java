package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** What a {@link ComponentFactory} may ask for: the dependencies its component declares. */
public interface DependencyResolver {
  /** Returns the instance providing {@code anInterface}, or null if an optional one is absent. */
  <T> T get(Class<T> anInterface);

  /** Returns the provider of {@code anInterface}, or null if an optional one is absent. */
  <T> Provider<T> getProvider(Class<T> anInterface);
}
