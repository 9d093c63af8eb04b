/*
 * Gives a component's factory only the dependencies that component declared. The constructor
 * collects each declared interface, required or optional, into a set. get() and getProvider()
 * check that set before forwarding to the shared ComponentRuntime. A call for anything else throws
 * IllegalArgumentException naming the component and the interface.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

/**
 * Resolves a component's dependencies from the runtime, refusing interfaces the component did not
 * declare.
 */
final class ComponentDependencyResolver implements DependencyResolver {
  private final Set<Class<?>> allowedInterfaces = new HashSet<>();
  private final Component<?> component;
  private final ComponentRuntime runtime;

  ComponentDependencyResolver(Component<?> component, ComponentRuntime runtime) {
    this.component = component;
    this.runtime = runtime;
    for (Dependency dependency : component.getDependencies()) {
      allowedInterfaces.add(dependency.getInterface());
    }
  }

  @Override
  public <T> T get(Class<T> anInterface) {
    checkDeclared(anInterface);
    return runtime.get(anInterface);
  }

  @Override
  public <T> Provider<T> getProvider(Class<T> anInterface) {
    checkDeclared(anInterface);
    return runtime.getProvider(anInterface);
  }

  private void checkDeclared(Class<?> anInterface) {
    // The match is exact Class equality, so asking for a supertype or subtype of a declared
    // interface is refused too.
    if (!allowedInterfaces.contains(anInterface)) {
      throw new IllegalArgumentException(
          String.format("Component %s requested undeclared dependency %s", component, anInterface));
    }
  }
}
