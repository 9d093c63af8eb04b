package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Safely instantiates a single instance of an object that is being provided by a {@link ComponentFactory}
 * and then returns the instantiated value for all subsequent requests for the object.
 * <p>
 * This is used to lazily instantiate and return a value while still guaranteeing proper
 * synchronization and data visibility.
 * </p>
 */
final class LazyProvider<T> implements Provider<T> {
  // Marker object only used inside this class to identify when the object is uninitialized.
  private static final Object UNINITIALIZED = new Object();

  // Will be removed when value is transferred to public value.
  // This is used to keep a hard reference to the factory while initialization is happening.
  // volatile is used here to guarantee that it is visible when value is still uninitialized.
  private volatile Provider<T> provider;

  // Used to store the public value once it has been initialized.
  // volatile is used here to guarantee proper transfer from provider to value.
  private volatile Object value = UNINITIALIZED;

  /**
   * Accepts the specified factory and then uses it to instantiate the value on first use.
   */
  LazyProvider(ComponentFactory<T> factory, DependencyResolver container) {
    // Wrap the factory so that it is invoked with the given container.
    this.provider = FactoryProvider.create(factory, container);
  }

  /**
   * Gets the value that is provided by the delegate factory.
   */
  @Override
  public final T get() {
    // Fast path: a single volatile read once the value is set, with no locking.
    Object local = value;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = value;
        if (local == UNINITIALIZED) {
          // The factory runs under the lock at most once. If it throws, value stays UNINITIALIZED
          // and provider is kept, so the next get retries. A null result is cached like any other
          // value.
          value = local = provider.get();
          // Null this out so that we don't hold onto the factory after initialization is complete.
          provider = null;
        }
      }
    }

    // This is safe as long as the delegate returns a thread-safe value for get.
    @SuppressWarnings("unchecked")
    T value = (T) local;
    return value;
  }
}
