/*
 * Builds a dependency container from registrar components plus a component for the event bus,
 * giving each component one lazily created instance that every interface it provides shares. The
 * constructor collects, sorts and registers components, then throws MissingDependencyException if
 * a required dependency has no provider. getProvider looks up the lazy provider by interface.
 * initializeEager creates the eager components and then releases events queued on the bus during
 * startup.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * An implementation of {@link ComponentContainer} that maintains components' state.
 */
public final class ComponentRuntime extends ComponentContainer {

  /**
   * Maps each provided interface to its component's LazyProvider. If two components provide the
   * same interface, the one registered later overwrites the earlier entry.
   */
  private final Map<Class<?>, LazyProvider<?>> providers = new HashMap<>();
  private final List<Component<?>> components;
  private final EventBus eventBus;

  public ComponentRuntime(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars,
      Component<?>... additionalComponents) {
    this.eventBus = new EventBus(defaultExecutor);
    List<Component<?>> unsortdedComponents = new ArrayList<>();
    // The bus is registered as a component so other components can depend on EventBus, Subscriber
    // or Publisher.
    unsortdedComponents.add(Component.of(eventBus, EventBus.class, Subscriber.class,
        Publisher.class));
    for (ComponentRegistrar registrar : registrars) {
      unsortdedComponents.addAll(registrar.getComponents());
    }
    Collections.addAll(unsortdedComponents, additionalComponents);
    this.components = Collections.unmodifiableList(ComponentSorter.sort(unsortdedComponents));

    // Registers a lazy provider for every interface of each component.
    for (Component<?> component : components) {
      registerComponent(component);
    }

    // Runs only after every component is registered, since a dependency may be provided by any
    // component in the list.
    validateDependencies();
  }

  private void validateDependencies() {
    for (Component<?> component : components) {
      for (Dependency dependency : component.getDependencies()) {
        // Optional dependencies are not checked; for an interface nothing provides, getProvider
        // returns null.
        if (dependency.isRequired() && !providers.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(
              String.format("Unsatisfied dependency for component %s: %s",
                  component, dependency.getInterface()));
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <T> Provider<T> getProvider(Class<T> anInterface) {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // HashMap.get gives null for an interface no component provides.
    return (Provider<T>) providers.get(anInterface);
  }

  public final void initializeEager(boolean isDefaultApp) {
    for (Component<?> component : components) {
      // Always-eager components are created in every app, eager ones only in the default app.
      if (component.isAlwaysEager() || (component.isEager() && isDefaultApp)) {
        get(component.getProvidedInterfaces().iterator().next());
      }
    }
    // Drained last, so events published while eager components are created stay queued until all
    // of them exist.
    eventBus.drainPendingEvents();
  }

  /** Initializes the component graph to be ready to instantiate dependencies. */
  private <T> void registerComponent(final Component<T> component) {
    LazyProvider lazyProvider =
        new LazyProvider<>(component.getFactory(), new ComponentDependencyResolver(component, this));
    for (Class<? super T> anInterface : component.getProvidedInterfaces()) {
      providers.put(anInterface, lazyProvider);
    }
  }
}
