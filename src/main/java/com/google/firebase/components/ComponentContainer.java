package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** Gives access to the instances of the interfaces its components provide. */
public abstract class ComponentContainer {
  /** Returns null if no component provides {@code anInterface}. */
  public abstract <T> Provider<T> getProvider(Class<T> anInterface);

  /** Returns the instance providing {@code anInterface}, or null if none does. */
  public <T> T get(Class<T> anInterface) {
    Provider<T> provider = getProvider(anInterface);
    return provider == null ? null : provider.get();
  }
}
