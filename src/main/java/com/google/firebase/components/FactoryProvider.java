/*
 * Adapts a ComponentFactory to Provider by calling the factory with the stored resolver on every
 * get, caching nothing; LazyProvider wraps it so the value is created once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class FactoryProvider implements Provider {
  private final ComponentFactory factory;
  private final DependencyResolver container;

  private FactoryProvider(ComponentFactory factory, DependencyResolver container) {
    this.factory = factory;
    this.container = container;
  }

  public static Provider create(ComponentFactory factory, DependencyResolver container) {
    return new FactoryProvider(factory, container);
  }

  @Override
  public final Object get() {
    return factory.create(container);
  }
}
