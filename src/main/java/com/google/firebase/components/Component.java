/*
 * Describes one injectable component as an immutable value: the interfaces it provides, the
 * dependencies it declares, a factory and an instantiation mode. Callers start with builder() or
 * of(), then chain add(), an eager setter and factory() on the mutable Builder, and finish with
 * build(). build() requires a factory and copies the builder's sets. The component exposes these
 * sets as read-only views, and isAlwaysEager() and isEager() decode the mode.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Describes the interfaces a component provides, the dependencies it needs, how to create it and
 * when.
 */
public final class Component<T> {
  /**
   * Instantiation modes. A builder starts at LAZY, and both eager setters overwrite the same
   * field, so the last one called wins.
   */
  private static final int LAZY = 0;
  private static final int ALWAYS_EAGER = 1;
  private static final int EAGER_IN_DEFAULT_APP = 2;

  private final Set<Class<? super T>> providedInterfaces;
  private final Set<Dependency> dependencies;
  private final int instantiation;
  private final ComponentFactory<T> factory;

  private Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies,
      int instantiation, ComponentFactory<T> factory) {
    // build() hands in fresh copies, so these read-only views cannot change through the builder
    // afterwards.
    this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
    this.dependencies = Collections.unmodifiableSet(dependencies);
    this.instantiation = instantiation;
    this.factory = factory;
  }

  @SafeVarargs
  public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
    return new Builder<>(anInterface, additionalInterfaces);
  }

  /** A component with no dependencies that always provides the given instance. */
  @SafeVarargs
  public static <T> Component<T> of(final T instance, Class<T> anInterface,
      Class<? super T>... additionalInterfaces) {
    // No dependency is added, and the factory ignores its resolver, returning the same instance on
    // every call.
    return builder(anInterface, additionalInterfaces).factory(resolver -> instance).build();
  }

  public Set<Class<? super T>> getProvidedInterfaces() {
    return providedInterfaces;
  }

  public Set<Dependency> getDependencies() {
    return dependencies;
  }

  public ComponentFactory<T> getFactory() {
    return factory;
  }

  public boolean isAlwaysEager() {
    return instantiation == ALWAYS_EAGER;
  }

  public boolean isEager() {
    return instantiation == EAGER_IN_DEFAULT_APP;
  }

  @Override
  public String toString() {
    return "Component<" + providedInterfaces + ">{deps=" + dependencies + "}";
  }

  public static final class Builder<T> {
    /**
     * These sets keep insertion order, so the interface passed first to builder() stays first and
     * a repeated interface is kept once. Dependency defines no equals, so two Dependency objects
     * for one interface both stay.
     */
    private final Set<Class<? super T>> providedInterfaces = new LinkedHashSet<>();
    private final Set<Dependency> dependencies = new LinkedHashSet<>();
    private int instantiation = LAZY;
    private ComponentFactory<T> factory;

    @SafeVarargs
    private Builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
      providedInterfaces.add(anInterface);
      Collections.addAll(providedInterfaces, additionalInterfaces);
    }

    public Builder<T> add(Dependency dependency) {
      dependencies.add(dependency);
      return this;
    }

    /** Instantiated by initializeEager for every app. */
    public Builder<T> alwaysEager() {
      instantiation = ALWAYS_EAGER;
      return this;
    }

    /** Instantiated by initializeEager for the default app only. */
    public Builder<T> eagerInDefaultApp() {
      instantiation = EAGER_IN_DEFAULT_APP;
      return this;
    }

    public Builder<T> factory(ComponentFactory<T> factory) {
      this.factory = factory;
      return this;
    }

    public Component<T> build() {
      // Preconditions.checkState throws IllegalStateException with this message when factory() was
      // never called. The dependencies may be left empty.
      Preconditions.checkState(factory != null, "Missing required property: factory.");
      return new Component<>(new LinkedHashSet<>(providedInterfaces),
          new LinkedHashSet<>(dependencies), instantiation, factory);
    }
  }
}
