package com.google.firebase.components;

/** Creates a component's instance, taking its dependencies from the resolver. */
public interface ComponentFactory<T> {
  T create(DependencyResolver resolver);
}
